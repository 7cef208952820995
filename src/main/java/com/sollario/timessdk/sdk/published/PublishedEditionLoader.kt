/*
 * Fetches the file list (content model) of one published edition as JSON through the content
 * manager and hands the parsed model or a failure to the listener. Callers may pass an explicit
 * URL; otherwise it uses the file list address the download manager builds. The Wi-Fi-only flag is
 * set separately and is checked before every fetch.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import com.google.gson.Gson
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.PublishedEditionsContentListener
import com.sollario.utilities.NetworkUtils

/**
 * Fetches the file list (content model) of a published edition.
 */
class PublishedEditionLoader {
    /**
     * Off by default, so fetches use any network until the setter turns this on.
     */
    private var mDownloadOnWifiOnly = false

    fun setMDownloadOnWifiOnly(downloadOnWifiOnly: Boolean) {
        mDownloadOnWifiOnly = downloadOnWifiOnly
    }

    /**
     * The file list at url, by default the edition's own; refused when only Wi-Fi may be used and
     * the device isn't on it.
     */
    fun downloadPublishedEditionContentFile(
        context: Context,
        url: String? = null,
        publishedEdition: PublishedEdition?,
        listener: PublishedEditionsContentListener,
        contentManager: IContentManager?,
        parserManager: IParserManager?
    ) {
        // A missing edition or content manager fails at once with an UNKNOWN reason, and no
        // request is made.
        if (publishedEdition == null || contentManager == null) {
            listener.failed(ContentException(ContentException.Reason.UNKNOWN, javaClass.simpleName))
            return
        }
        // Under Wi-Fi-only, a device off Wi-Fi gets CONNECTION_ERROR before any request. This
        // check runs after the null checks above.
        if (mDownloadOnWifiOnly && !NetworkUtils.isConnectedWifi(context)) {
            listener.failed(ContentException(ContentException.Reason.CONNECTION_ERROR, javaClass.simpleName))
            return
        }
        // An explicit url wins. Otherwise the publication and edition GUIDs fill the file list
        // template, with an empty string for either GUID when it is null.
        contentManager.getStringFromUrl(url ?: PublishedEditionsDownloadManager.fileListUrl(publishedEdition),
            object : IContentManager.IContentListener<String> {
                override fun deliverContent(content: String?) {
                    try {
                        // Any Gson parse error is caught and reported as EXCEPTION, carrying the
                        // throwable.
                        listener.publishedEditionContentObtained(Gson().fromJson(content, PublishedEditionContentModel::class.java))
                    } catch (t: Throwable) {
                        listener.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
                    }
                }

                override fun failed(exception: ContentException?) {
                    listener.failed(exception)
                }
            })
    }
}
