/*
 * Backs a podcast episode list screen. It loads the episodes, marks the ones already downloaded,
 * starts and deletes downloads, checks the paywall and sends tracking events. Episodes go from the
 * use-case flow through checkForDownloadedPodcasts, which reads the downloads table on IO and then
 * publishes the list on Main. The downloads field is filled only by that check, so isDownloaded
 * needs a list load to have finished first. hasAccess needs getConfig to have run, because a null
 * appConfig counts every type as unlocked.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.Log
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.managers.download.DownloadItem
import com.sollario.livesdk.managers.download.DownloadStatus
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.play.MediaItems
import com.sollario.livesdk.screens.podcast.PodcastListState
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodesForPodcastUseCase
import com.sollario.livesdk.usecases.UpdateDownloadPodcastEpisodesList
import com.sollario.livesdk.util.tracking.LiveAppPropertyLabel
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.utilities.NetworkUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PodcastListViewModel(
    private val getPodcastEpisodesForPodcastUseCase: GetPodcastEpisodesForPodcastUseCase,
    private val updateDownloadPodcastEpisodesList: UpdateDownloadPodcastEpisodesList,
    val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : ViewModel() {

    /**
     * Stays null until getConfig finishes, and while it is null every paywall flag in hasAccess
     * counts as false.
     */
    var appConfig: AppConfig? = null
    /**
     * Assigned only in checkForDownloadedPodcasts. Reading it earlier, as isDownloaded does,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var downloads: List<DownloadEntity>
    private lateinit var downloadUrls: Set<String>
    private val checkMutex = Mutex()
    /**
     * Every update replaces the whole state object, so loading, error and podcasts never carry
     * over from one state to the next.
     */
    private val _podcastListState = MutableLiveData(PodcastListState())
    val podcastListState: LiveData<PodcastListState> = _podcastListState
    /**
     * Has no replay or buffer, so a snackbar event emitted while nothing collects is dropped.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    suspend fun getConfig() {
        appConfig = getAppConfigResponseUseCase.invoke()
    }

    /**
     * Each call starts another collection in viewModelScope, and that collection is cancelled only
     * when the ViewModel is cleared.
     */
    fun getPodcastEpisodes(podcastId: Long) {
        getPodcastEpisodesForPodcastUseCase(podcastId)
            .onEach {
                if (it is Resource.Success) {
                    // Success does not publish the list directly. The list is posted after the
                    // download check, so the loading state stays on screen until then.
                    checkForDownloadedPodcasts(it.data)
                } else if (it is Resource.Loading) {
                    _podcastListState.value = PodcastListState(isLoading = true)
                } else if (it is Resource.Error) {
                    _podcastListState.value = PodcastListState(
                        error = it.message ?: "Something went wrong"
                    )
                    // The snackbar event goes out in its own coroutine, while the error state is
                    // already set in this pass.
                    viewModelScope.launch {
                        _sharedFlow.emit(ScreenEvents.ShowSnackbar(it.message ?: "Something went wrong"))
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Check for any downloaded podcast in the downloads database
     * @param [List<PodcastEpisode>] list of podcasts
     * */
    private fun checkForDownloadedPodcasts(podcasts: List<PodcastEpisode>?) {
        // The database read runs on IO, and the state write runs on Main because
        // LiveData.value must be set on the main thread.
        viewModelScope.launch {
            checkMutex.withLock {
                downloads = withContext(Dispatchers.IO) {
                    SollaRioSdk.sollaRioSdkContainer.downloadsDao.getAllDownloads()
                }

                // A null list skips the matching step and is published as an empty list.
                if (podcasts != null) {
                    // Matching compares the stored downloadUrl with each episode's enclosure. With
                    // stored URLs A and B and enclosures A and C, only A becomes DOWNLOAD_FINISHED and
                    // C keeps its current status.
                    downloadUrls = downloads.mapNotNull { it.downloadUrl }.toSet()
                    podcasts.forEach { podcast ->
                        if (downloadUrls.contains(podcast.enclosure)) {
                            // Changes the episode objects in place and only ever sets them to
                            // finished, never resets them.
                            podcast.downloadStatus = DownloadStatus.DOWNLOAD_FINISHED
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    _podcastListState.value = PodcastListState(podcasts = podcasts ?: emptyList())
                }
            }
        }
    }

    /**
     * It will start download file
     * @param [Context]
     * @param [PodcastEpisode] item item to download
     * @param [String] name Reporter podcast name
     * @param [SnackbarHostState] snackbarHostState
     * */
    fun downloadPodCast(
        context: Context,
        item: PodcastEpisode,
        name: String,
        snackbarHostState: SnackbarHostState
    ) {
        // The check "!= false" makes a null SDK instance count as wifi-only. For example, null
        // compared with false gives true.
        val downloadOnWifiOnly: Boolean =
            SdkManagerInstance.instance?.shouldDownloadOnWifiOnly() != false
        val isConnectedToWifi: Boolean = NetworkUtils.isConnectedWifi(
            SdkManagerInstance.instance?.readerManager?.applicationContext
        )
        val isNetworkAvailable =
            NetworkUtils.isConnected(SdkManagerInstance.instance?.readerManager?.applicationContext)

        // Without a network it shows the not-connected snackbar. If downloads are wifi-only and
        // there is no wifi, it shows the disabled snackbar. Otherwise it starts the download.
        if (isNetworkAvailable) {
            if (downloadOnWifiOnly) {
                if (!isConnectedToWifi) {
                    CoroutineScope(Dispatchers.Main).launch {
                        snackbarHostState.showSnackbar(
                            context.getString(R.string.error_download_disabled),
                            "OK"
                        )
                    }
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        snackbarHostState.showSnackbar(
                            TranslateString.getTranslation(context.getString(R.string.ps_downloading_podcast))
                        )
                    }

                    // The description gets "[Author: name]" added to it, and the extras carry the
                    // display fields plus the type tag.
                    val downloadItem = DownloadItem(
                        item.enclosure,
                        item.title,
                        "${item.description}[Author: $name]",
                        item.episodeId.toString(),
                        extras = hashMapOf(
                            "time" to item.time,
                            "date" to item.formattedDate,
                            "imageUrl" to item.imageUrl,
                            "type" to "audio_podcast"
                        )
                    )
                    // The status is set before copy(), so the copy handed to the use case carries
                    // DOWNLOAD_STARTED.
                    item.downloadStatus = DownloadStatus.DOWNLOAD_STARTED
                    // The list update and startDownload run as separate coroutines, so neither
                    // waits for the other.
                    viewModelScope.launch {
                        updateDownloadPodcastEpisodesList.invoke(item.copy())
                    }
                    viewModelScope.launch {
                        SollaRioSdk.sollaRioSdkContainer.downloadManager.startDownload(downloadItem)
                    }
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    snackbarHostState.showSnackbar(
                        TranslateString.getTranslation(context.getString(R.string.ps_downloading_podcast))
                    )
                }
                // Builds the same item as the wifi branch.
                val downloadItem = DownloadItem(
                    item.enclosure,
                    item.title,
                    "${item.description}[Author: $name]",
                    item.episodeId.toString(),
                    extras = hashMapOf(
                        "time" to item.time,
                        "date" to item.formattedDate,
                        "imageUrl" to item.imageUrl,
                        "type" to "audio_podcast"
                    )
                )
                item.downloadStatus = DownloadStatus.DOWNLOAD_STARTED
                viewModelScope.launch {
                    updateDownloadPodcastEpisodesList.invoke(item.copy())
                }
                viewModelScope.launch {
                    SollaRioSdk.sollaRioSdkContainer.downloadManager.startDownload(downloadItem)
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                snackbarHostState.showSnackbar(
                    context.getString(R.string.error_download_notConnected),
                    "OK"
                )
            }
        }
    }

    /**
     * It will delete file from local
     * @param [Context]
     * @param [PodcastEpisode] item item to delete
     * @param [String] name Reporter podcast name
     * @param [SnackbarHostState] snackbarHostState
     * */
    fun deleteItemDownload(
        context: Context,
        item: PodcastEpisode,
        name: String,
        snackbarHostState: SnackbarHostState
    ) {
        // The snackbar appears at once, before the deletion has run.
        CoroutineScope(Dispatchers.Main).launch {
            snackbarHostState.showSnackbar(
                TranslateString.getTranslation(context.getString(R.string.ps_deletiing_podcast))
            )
        }
        // Deletes by enclosure URL on IO and does not touch the list state.
        viewModelScope.launch(Dispatchers.IO) {
            SollaRioSdk.sollaRioSdkContainer.downloadManager.deleteDownload(item.enclosure)
        }
    }

    /*
    * Update the download status of the matching episode and refresh the list
    * */
    fun updateDownload(item: PodcastEpisode, downloadStatus: DownloadStatus) {
        // Finds the episode by episodeId and changes it in place. Setting the same state object
        // again then makes observers see the change.
        val state = _podcastListState.value
        val existingItem = state?.podcasts?.firstOrNull {
            it.episodeId == item.episodeId
        }
        existingItem?.downloadStatus = downloadStatus
        _podcastListState.value = state

        // This reloads downloads and posts a fresh state holding only podcasts. Because the check
        // only ever sets finished, any other status comes from the downloadStatus argument.
        checkForDownloadedPodcasts(podcastListState.value?.podcasts)
    }

    /**
     * Returns true when the media type is behind a paywall the user has no access to
     * @param MediaItems
     * */
    fun hasAccess(type: MediaItems): Boolean {
        // If there is no reader instance or security manager, the user counts as having no access.
        val hasAccess =
            ReaderManagerInstance.getInstance()?.securityManager?.hasAccess("App", "", "") ?: false
        // WEBVIEW uses the video paywall flag.
        val locked = when (type) {
            MediaItems.VIDEO -> appConfig?.subscriptions?.videospaywall == true
            MediaItems.PODCAST -> appConfig?.subscriptions?.podcastspaywall == true
            MediaItems.PUZZLE -> appConfig?.subscriptions?.puzzlespaywall == true
            MediaItems.WEBVIEW -> appConfig?.subscriptions?.videospaywall == true
        }
        // Returns true only when the user lacks access and the type is locked. For example, no
        // access with podcastspaywall true gives true, and access with the same flag gives false.
        return !hasAccess && locked
    }

    /* Logs the files inside the download directory */
    fun printFilesAndFolders(downloadPath: String?, context: Context) {
        val filesDir = context.filesDir
        val rootPath = filesDir.absolutePath
        // substringAfter keeps the whole string when rootPath is not in it. For example,
        // "<filesDir>/downloads/x" becomes "/downloads/x", which is then resolved under filesDir.
        // The result is null only when downloadPath is null.
        val relativePath = downloadPath?.substringAfter(rootPath)
        if (relativePath != null) {
            val fullDownloadPath = File(context.filesDir, relativePath)
            if (fullDownloadPath.exists() && fullDownloadPath.isDirectory) {
                // Logs only the direct children of the directory, and a null from listFiles logs
                // nothing.
                fullDownloadPath.listFiles()?.forEach { file ->
                    Log.d("FilesAndFolders", file.absolutePath)
                }
            } else {
                Log.d(
                    "FilesAndFolders",
                    "Directory does not exist or is not a directory: ${fullDownloadPath.absolutePath}"
                )
            }
        } else {
            Log.d("FilesAndFolders", "Relative path is null")
        }
    }

    /**
     * Passes along the cached downloads list, so the answer reflects the last check, not the
     * current database.
     */
    fun isDownloaded(downloadURL: String, context: Context): String {
        return SollaRioSdk.isFileDownloaded(downloadURL, context, downloads)
    }

    /**
     * Sends the episode title under screenName. Nothing is sent if there is no reader instance or
     * the tracking manager is not an ISdkTrackingManager.
     */
    fun trackOpeningTab(podcastTitle: String, screenName: String) {
        val labels = hashMapOf<String, Any?>()
        labels[LiveAppPropertyLabel.PODCAST_EPISODE_TITLE] = podcastTitle
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(screenName, labels)
    }

}
