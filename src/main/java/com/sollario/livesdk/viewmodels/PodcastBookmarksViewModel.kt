/*
 * Keeps the bookmarks screen's list of downloaded podcasts in LiveData and passes a chosen item to
 * the SDK audio player. Nothing is loaded until getDownloadedPodcasts starts collecting the
 * downloads flow, and each emission replaces the whole list. Deletion reads the DAO on the IO
 * dispatcher and posts list changes back to the main thread.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.usecases.GetDownloadsUseCase
import com.sollario.reader_sdk.ReaderManagerInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PodcastBookmarksViewModel(
    private val downloadsUseCase: GetDownloadsUseCase,
) : ViewModel() {

    private val _podcastList = MutableLiveData<MutableList<DownloadEntity>>(mutableListOf())
    val podcastList: LiveData<MutableList<DownloadEntity>> = _podcastList


    /**
     * Each call launches another collector in viewModelScope. A null data payload clears the list
     * rather than keeping the previous one.
     */
    fun getDownloadedPodcasts(){
        downloadsUseCase.invoke().onEach {
            val bookmarks = mutableListOf<DownloadEntity>()
            bookmarks.addAll(it.data ?: listOf())

            _podcastList.value = bookmarks
        }.launchIn(viewModelScope)
    }

    /**
     * Returns without playing if the entity has no uri or the SDK gives no local path for it. A
     * missing file name or author falls back to "Audio".
     */
    fun playAudio(downloadEntity: DownloadEntity, context: Context) {
        val item = AudioItem(
            downloadEntity.fileName ?: "Audio",
            0,
            "",
            (getDownloadedFilePath(downloadEntity.uri ?: return,context)) ?: return,
            downloadEntity.author ?: "Audio",
            "",
            downloadEntity.fileName ?: "",
            "audio_podcast"
        )

        SollaRioSdk.audioButtonPressed(item)
    }

    fun getDownloadedFilePath(downloadURL: String, context: Context): String? {
        return SollaRioSdk.isDownloaded(downloadURL, context)
    }

    // Removes every stored download sharing the item's URL, along with its cached file,
    // and drops the item from the visible list.
    fun deleteItemDownload(item: DownloadEntity) {
        viewModelScope.launch(Dispatchers.IO){
            val storedDownloads = SollaRioSdk.sollaRioSdkContainer.downloadsDao.getAllDownloads()
            for (dl in storedDownloads.filter { it.downloadUrl == item.downloadUrl }) {
                // LiveData.value must be set on the main thread, hence the hop. The filter goes by
                // id, so duplicate URL matches repeat the same removal.
                viewModelScope.launch(Dispatchers.Main) {
                    val listWithoutItem = _podcastList.value?.filter { it.id != item.id }?.toMutableList()
                    _podcastList.value = listWithoutItem
                }
                // Runs once per record sharing the URL, so every duplicate record and its cached
                // file is removed.
                SollaRioSdk.sollaRioSdkContainer.downloadsDao.delete(dl)
                ReaderManagerInstance.getInstance().cacheManager?.deleteCachedFile(dl.downloadUrl, DeleteCacheListener(dl))

            }
        }
    }
}
