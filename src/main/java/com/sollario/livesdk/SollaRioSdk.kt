package com.sollario.livesdk

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.di.SollaRioSdkContainer
import com.sollario.livesdk.payments.receipts.ReceiptPostbackHandler
import com.sollario.livesdk.util.downloadedFilePath
import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * The live SDK's global hub: the container the app sets up at start (AppController.init), the
 * receipt postback handler,
 * last article opened (to reopen it after a sign-in), the "listen" presses that the audio banner
 * observes, and where a downloaded podcast file lies.
 */
object SollaRioSdk {

    @get:JvmName("sollaRioSdkContainer")
    @set:JvmName("sollaRioSdkContainer")
    lateinit var sollaRioSdkContainer: SollaRioSdkContainer

    fun getSollaRioSdkContainer(): SollaRioSdkContainer = sollaRioSdkContainer

    /** Sends receipt postbacks (data capture, purchases) through the container's API. */
    @get:JvmName("receiptPostbackHandler")
    val receiptPostbackHandler: ReceiptPostbackHandler by lazy { ReceiptPostbackHandler(sollaRioSdkContainer.sollaRioApi) }

    fun getReceiptPostbackHandler(): ReceiptPostbackHandler = receiptPostbackHandler

    @set:JvmName("lastOpenedArticle")
    var lastOpenedArticle: LastArticle? = null

    fun setLastOpenedArticle(article: LastArticle?) {
        lastOpenedArticle = article
    }

    private val _audioButtonPressedEvent = MutableLiveData<IAudioItem>()
    val audioButtonPressedEvent: LiveData<IAudioItem> get() = _audioButtonPressedEvent

    /** A card's "listen" button: the audio banner (AudioSheetsViewModel) plays or queues it. */
    fun audioButtonPressed(item: IAudioItem) {
        _audioButtonPressedEvent.postValue(item)
    }

    /** A podcast episode was chosen: the podcasts screen opens its viewer. */
    fun podcastEpisodePressed(episodeId: Long, podcastTitle: String, podcastImage: String) {
        sollaRioSdkContainer.podcastViewerViewModelFactory.create()
            .podcastEpisodePressed(episodeId, podcastTitle, podcastImage)
    }

    /** The local file of a downloaded URL (the reader cache's name for it), or null. */
    fun isDownloaded(url: String, context: Context): String? = downloadedFilePath(url, context)

    /** What to play for a URL: its downloaded file when it is among [downloads], else the URL. */
    fun isFileDownloaded(url: String, context: Context, downloads: List<DownloadEntity>): String {
        if (downloads.none { it.downloadUrl == url || it.uri == url }) return url
        return isDownloaded(url, context) ?: url
    }
}
