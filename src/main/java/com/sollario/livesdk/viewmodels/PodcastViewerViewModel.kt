/*
 * Loads the podcast data into a Compose state that the screen reads, and sends one-off navigation
 * events through a shared flow. getPodcastData collects the use case's flow in viewModelScope.
 * Each emission replaces the whole state with a fresh PodcastViewerState, so loading, error and
 * data never mix. podcastEpisodePressed only emits an event and changes no state.
 */
package com.sollario.livesdk.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.podcast.PodcastViewerState
import com.sollario.livesdk.usecases.GetPodcastDataUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Backs the podcasts screen: the config's podcasts (one tab each, their episodes stored for the
 * episode lists), and the event that opens an episode.
 */
class PodcastViewerViewModel(private val getPodcastDataUseCase: GetPodcastDataUseCase) : ViewModel() {

    /**
     * Written only here; the screen gets the read-only State view, so all changes go through
     * getPodcastData.
     */
    private val _podcastViewerState: MutableState<PodcastViewerState> = mutableStateOf(PodcastViewerState())
    val podcastViewerState: State<PodcastViewerState> = _podcastViewerState

    /**
     * Replay is zero, so an event sent while nobody collects is not kept; the 8 extra slots let
     * tryEmit succeed without suspending while collectors lag.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>(extraBufferCapacity = 8)
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    fun getPodcastData() {
        // catch sits upstream of onEach, so it handles failures thrown by the use case's flow. A
        // null message falls back to the same fixed text that an Error result without a message
        // gets.
        getPodcastDataUseCase()
            .catch { _podcastViewerState.value = PodcastViewerState(error = it.message ?: "The podcasts could not be loaded") }
            .onEach { result ->
                _podcastViewerState.value = when (result) {
                    is Resource.Loading -> PodcastViewerState(isLoading = true)
                    is Resource.Error -> PodcastViewerState(error = result.message ?: "The podcasts could not be loaded")
                    is Resource.Success -> PodcastViewerState(podcasts = result.data ?: emptyList())
                }
            }
            .launchIn(viewModelScope)
    }

    /** Opens an episode: the screen navigates to its viewer. */
    fun podcastEpisodePressed(episodeId: Long, podcastTitle: String, podcastImage: String) {
        _sharedFlow.tryEmit(ScreenEvents.NavigateToPodcastEpisodeViewer(episodeId, podcastTitle, podcastImage))
    }
}
