/*
 * Loads one stored podcast episode for its page. The id is set first with setEpisodeId. Then
 * getPodcastEpisode(podcastTitle) reads the database's last result, maps it to a model and marks
 * it downloaded when a download has the same URL as its enclosure. It publishes the episode
 * through the LiveData that getPodcastEpisode() returns, then sends a view event. isDownloaded
 * turns a URL into a local file path to play from.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.managers.download.DownloadStatus
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.usecases.GetDownloadsUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodeFromDBUseCase
import com.sollario.livesdk.util.downloadedFilePath
import com.sollario.livesdk.util.tracking.LiveAppPropertyLabel
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch

/**
 * Backs one podcast episode's page: the stored episode (marked downloaded when its file was
 * downloaded) and where to play it from.
 */
class PodcastViewerScreenViewModel(
    private val getPodcastEpisodeFromDBUseCase: GetPodcastEpisodeFromDBUseCase,
    private val getDownloadsUseCase: GetDownloadsUseCase,
    private val podcastEpisodeEntityMapper: PodcastEpisodeEntityMapper
) : ViewModel() {

    private var _episodeId: Long = 0
    val episodeId: Long get() = _episodeId

    private val podcastEpisode = MutableLiveData<PodcastEpisode?>(null)

    fun setEpisodeId(episodeId: Long) {
        _episodeId = episodeId
    }

    fun getPodcastEpisode(): LiveData<PodcastEpisode?> = podcastEpisode

    /** Loads the episode set by [setEpisodeId]; [podcastTitle] names its podcast for tracking. */
    fun getPodcastEpisode(podcastTitle: String) {
        // The id is read before launching, so a later setEpisodeId does not change which episode
        // this call loads.
        val id = _episodeId
        viewModelScope.launch {
            // Only the flow's last emission counts: anything but a Success leaves the episode
            // unset and sends no view event.
            val result = getPodcastEpisodeFromDBUseCase(id).last()
            val entity = (result as? Resource.Success)?.data ?: return@launch
            val episode = podcastEpisodeEntityMapper.mapEntityToModel(entity)
            // A failed downloads query counts as no downloads, so the episode keeps the status it
            // was mapped with.
            val downloads = (getDownloadsUseCase().last() as? Resource.Success)?.data ?: emptyList()
            // The null check stops a null enclosure from matching a download that has no URL.
            if (downloads.any { it.downloadUrl != null && it.downloadUrl == episode.enclosure }) {
                episode.downloadStatus = DownloadStatus.DOWNLOAD_FINISHED
            }
            podcastEpisode.value = episode
            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
                "com.sollario.articleSDK.podcastView",
                hashMapOf(
                    LiveAppPropertyLabel.PODCAST_TILE to podcastTitle,
                    LiveAppPropertyLabel.PODCAST_EPISODE_TITLE to episode.title
                )
            )
        }
    }

    /** The downloaded file of [url], or null to stream it. */
    fun isDownloaded(url: String?, context: Context): String? = url?.let { downloadedFilePath(it, context) }
}
