/*
 * Wraps topPodcastBar as a callable lazy-list item, passing it the show title, image URL, view
 * model, snackbar state and current episode. Reading podcastEpisode.value here makes the item
 * recompose when the episode state changes, and the episode is passed on even while it is still
 * null.
 */
package com.sollario.livesdk.screens.podcast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.viewmodels.PodcastViewerScreenViewModel

internal class PodcastTopBarItem(
    private val podcastTitle: String,
    private val imageUrl: String,
    private val viewModel: PodcastViewerScreenViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val podcastEpisode: State<PodcastEpisode?>,
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        topPodcastBar(
            podcastEpisode.value,
            podcastTitle,
            imageUrl,
            viewModel,
            snackbarHostState
        )
    }
}
