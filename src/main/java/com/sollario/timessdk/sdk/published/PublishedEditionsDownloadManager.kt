/*
 * Fetches published editions in two stages through the reader's content manager. The editions list
 * of an application goes to one list listener per application GUID. An edition download first
 * fetches the file list. It then fetches each file in turn through callbacks, templates first, and
 * writes each under the edition's persistent folder. After that it polls until the content manager
 * can return the stored edition. mDownloads, keyed by edition GUID, marks which downloads are
 * live, and each asynchronous step rechecks it. That is how cancelDownload and notifyFailed stop
 * the chain. Edition listeners are kept per GUID and stay registered after a download ends.
 */
package com.sollario.timessdk.sdk.published

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionContentModelItem
import com.sollario.timessdk.data.parser.published.PublishedEditionsParser
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.NetworkUtils
import java.io.File

/**
 * Fetches published editions from the publisher's edition server through the reader's content
 * manager: the editions list of an account's application, and an edition in two stages (its file
 * list and its page templates, then its other files), each file stored in the edition's persistent
 * folder, named by its hashed URL.
 * Listeners hear back on the main thread.
 */
open class PublishedEditionsDownloadManager(protected val mReaderManager: IReaderManager) : IPublishedEditionsDownloadManager {
    /**
     * Each URL template carries triple-brace placeholders that plain string replacement fills in.
     */
    companion object {
        const val EDITIONS_LIST_URL = "https://edition.sdk-vendor.example/published/{{{accountGuid}}}/{{{applicationGuid}}}/editions.json"
        const val EDITION_FILES_URL = "https://edition.sdk-vendor.example/published/{{{publicationGuid}}}/{{{editionGuid}}}/files.json"

        /** Where the file list of the edition is fetched. */
        fun fileListUrl(edition: PublishedEdition): String = EDITION_FILES_URL
            .replace("{{{publicationGuid}}}", edition.publicationGUID ?: "")
            .replace("{{{editionGuid}}}", edition.editionGUID ?: "")

        /** How long the second stage waits for the created edition to be stored. */
        private const val STORED_CHECK_DELAY_MS = 100L
        /**
         * A failed lookup schedules another while tries remain. Starting from 100, that allows up
         * to 101 lookups, about 10 seconds of delays at 100 ms each.
         */
        private const val STORED_CHECK_TRIES = 100
    }

    /**
     * Read only when a download starts, so changing it has no effect on downloads already running.
     */
    protected var mDownloadOnWifiOnly = false
    /**
     * One list listener per application GUID. Setting a new one replaces the old one, and cleanUp
     * removes it.
     */
    protected val mListListeners: MutableMap<String, PublishedEditionsListener> = HashMap()
    /**
     * Per-edition listeners, kept without duplicates. They are never cleared when a download
     * completes or fails.
     */
    protected val mListeners: MutableMap<String, MutableList<IPublishedEditionListener>> = HashMap()
    /**
     * A key's presence means the download is live. notifySecondStageComplete, notifyFailed and
     * cancelDownload remove it.
     */
    protected val mDownloads: MutableMap<String, PublishedEdition> = HashMap()
    /**
     * Used only to delay the stored-edition retries.
     */
    protected val mHandler = Handler(Looper.getMainLooper())
    protected val mParser = PublishedEditionsParser()

    override fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean) {
        mDownloadOnWifiOnly = downloadOnWifiOnly
    }

    override fun setPublishedEditionsListener(applicationGuid: String?, listener: PublishedEditionsListener): Boolean {
        if (applicationGuid == null) return false
        mListListeners[applicationGuid] = listener
        return true
    }

    override fun downloadPublishedEditions(url: String?, accountGuid: String?, applicationGuid: String?): Boolean {
        if (applicationGuid == null) return false
        // A caller's url is used as is. Otherwise both GUIDs fill the template, and a null
        // accountGuid becomes an empty string.
        val listUrl = url ?: EDITIONS_LIST_URL
            .replace("{{{accountGuid}}}", accountGuid ?: "")
            .replace("{{{applicationGuid}}}", applicationGuid)
        mReaderManager.contentManager.getStringFromUrl(listUrl, object : IContentManager.IContentListener<String> {
            override fun deliverContent(content: String?) {
                // A body that cannot be parsed reaches the list listener as an EXCEPTION failure.
                // Nothing is sent when no list listener is set.
                if (!parseListPublishedEditions(applicationGuid, Feed(listUrl, content)))
                    mListListeners[applicationGuid]?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName))
            }

            override fun failed(exception: ContentException?) {
                mListListeners[applicationGuid]?.failed(exception)
            }
        })
        return true
    }

    override fun getPublishedEditionsListParser(): PublishedEditionsParser = mParser

    override fun parseListPublishedEditions(applicationGuid: String, feed: Feed): Boolean {
        // Returns false when the feed has no content or the parser returns null. In either case
        // the list listener is not called.
        val model = feed.content?.let { mParser.parse(it, -1) } ?: return false
        mListListeners[applicationGuid]?.publishedEditionsObtained(model)
        return true
    }

    override fun downloadPublishedEdition(publishedEdition: PublishedEdition, listener: IPublishedEditionListener): Boolean {
        val editionGuid = publishedEdition.editionGUID ?: return false
        // The listener is registered before the Wi-Fi check, so it hears that failure. It also
        // stays registered for later downloads of this edition.
        addListener(editionGuid, listener)
        if (mDownloadOnWifiOnly && !NetworkUtils.isConnectedWifi(mReaderManager.applicationContext)) {
            notifyFailed(editionGuid, ContentException(ContentException.Reason.CONNECTION_ERROR, javaClass.simpleName))
            return false
        }
        // A second request for a running download only adds its listener to it and returns true.
        if (mDownloads.containsKey(editionGuid)) return true
        mDownloads[editionGuid] = publishedEdition
        // Stage 1 of 2, step 0 of 1 (fetching the file list). Once the list is parsed, it reports
        // step 1 of 1.
        notifyProgressUpdate(editionGuid, 1, 2, 0, 1)
        mReaderManager.contentManager.getStringFromUrl(fileListUrl(publishedEdition), object : IContentManager.IContentListener<String> {
            override fun deliverContent(content: String?) {
                // A download cancelled while the list was in flight stops here without telling
                // listeners.
                if (!mDownloads.containsKey(editionGuid)) return
                try {
                    // Parse or sort errors land in the catch below and fail the download. The
                    // Boolean sort key puts false (.html hashes) first, and the sort is stable, so
                    // each group keeps its order.
                    val fileList = Gson().fromJson(content, PublishedEditionContentModel::class.java)
                    // The page templates (templateName.html) go first: the edition is shown once the first stage is done
                    fileList.sortBy { it.hash?.endsWith(".html") != true }
                    notifyDownloadedFileList(editionGuid, fileList)
                    notifyProgressUpdate(editionGuid, 1, 2, 1, 1)
                    downloadFiles(publishedEdition, fileList, 0)
                } catch (t: Throwable) {
                    notifyFailed(editionGuid, ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
                }
            }

            override fun failed(exception: ContentException?) {
                notifyFailed(editionGuid, exception ?: ContentException(ContentException.Reason.UNKNOWN, javaClass.simpleName))
            }
        })
        return true
    }

    /**
     * The files from index on, one after the other, then the stored edition; the first stage is done
     * once the page templates are stored.
     */
    protected open fun downloadFiles(edition: PublishedEdition, fileList: PublishedEditionContentModel, index: Int) {
        // The same mDownloads check as stage one: after cancelDownload or a failure, the chain
        // ends at the next file without further callbacks.
        val editionGuid = edition.editionGUID ?: return
        if (!mDownloads.containsKey(editionGuid)) return
        // The test comes before the bounds check, so it fires even when every file is a template.
        // For example, with 3 templates it fires as file 3 is requested, after files 0 to 2 are
        // stored. With no templates it fires before any file.
        if (index == fileList.count { it.hash?.endsWith(".html") == true }) notifyFirstStateComplete(editionGuid, fileList)
        // Past the last file, the stage waits for the content manager to know the edition.
        if (index >= fileList.size) {
            whenStored(editionGuid, STORED_CHECK_TRIES)
            return
        }
        val item: PublishedEditionContentModelItem = fileList[index]
        val url = item.url
        // Items without a URL are skipped with a direct recursive call and report no progress.
        if (url == null) {
            downloadFiles(edition, fileList, index + 1)
            return
        }
        // A file already in flight when the download is cancelled is still written, and the next
        // call then stops at the mDownloads check.
        mReaderManager.contentManager.getBytesFromUrl(url, object : IContentManager.IContentListener<ByteContent> {
            override fun deliverContent(content: ByteContent?) {
                try {
                    // The folder comes from the edition's publication, edition and published
                    // GUIDs. The file name is the hashed URL, appended straight onto that path.
                    val dir = mReaderManager.pathManager.getPersistentDirFor(edition.publicationGUID, edition.editionGUID, edition.publishedGUID)
                    File(dir).mkdirs()
                    // A null body is written as an empty file.
                    File(dir + mReaderManager.cacheManager.getHashedName(url)).writeBytes(content?.content ?: ByteArray(0))
                    notifyProgressUpdate(editionGuid, 2, 2, index + 1, fileList.size)
                    downloadFiles(edition, fileList, index + 1)
                } catch (t: Throwable) {
                    notifyFailed(editionGuid, ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
                }
            }

            override fun failed(exception: ContentException?) {
                notifyFailed(editionGuid, exception ?: ContentException(ContentException.Reason.UNKNOWN, javaClass.simpleName))
            }
        })
    }

    /** The second stage ends once the edition created from the first is stored. */
    protected open fun whenStored(editionGuid: String, triesLeft: Int) {
        // Success on any try ends stage two.
        mReaderManager.contentManager.getEdition(editionGuid, object : IContentManager.IContentListener<PageCollection> {
            override fun deliverContent(content: PageCollection?) {
                notifySecondStageComplete(editionGuid)
            }

            override fun failed(exception: ContentException?) {
                // Once the download is no longer in mDownloads, the next failed lookup reports
                // failure instead of retrying. When no exception is given, the reason is
                // CACHE_ERROR.
                if (triesLeft > 0 && mDownloads.containsKey(editionGuid))
                    mHandler.postDelayed({ whenStored(editionGuid, triesLeft - 1) }, STORED_CHECK_DELAY_MS)
                else
                    notifyFailed(editionGuid, exception ?: ContentException(ContentException.Reason.CACHE_ERROR, javaClass.simpleName))
            }
        })
    }

    /**
     * A copy, so listeners can remove themselves inside a callback while the list is being walked.
     */
    private fun listenersOf(editionGuid: String): List<IPublishedEditionListener> = mListeners[editionGuid]?.toList() ?: emptyList()

    override fun notifyDownloadedFileList(editionGuid: String, fileList: PublishedEditionContentModel): Boolean {
        listenersOf(editionGuid).forEach { it.downloadedFileList(fileList) }
        return true
    }

    override fun notifySecondStageComplete(editionGuid: String): Boolean {
        // Removed before listeners are told, so isDownloadInProgress is already false inside their
        // callbacks.
        mDownloads.remove(editionGuid)
        listenersOf(editionGuid).forEach { it.secondStageComplete() }
        return true
    }

    override fun notifyFirstStateComplete(editionGuid: String, publishedEditionContentModel: PublishedEditionContentModel): Boolean {
        listenersOf(editionGuid).forEach { it.firstStageComplete(publishedEditionContentModel) }
        return true
    }

    override fun notifyFailed(editionGuid: String, ex: ContentException): Boolean {
        // Ends the download's live state, reports the error to the reader, then tells this
        // edition's listeners.
        mDownloads.remove(editionGuid)
        ReaderManager.reportError(ex)
        listenersOf(editionGuid).forEach { it.failed(ex) }
        return true
    }

    override fun notifyProgressUpdate(editionGuid: String, stageCurrent: Int, stageTotal: Int, current: Int, total: Int): Boolean {
        listenersOf(editionGuid).forEach { it.progressUpdate(editionGuid, stageCurrent, stageTotal, current, total) }
        return true
    }

    override fun isDownloadInProgress(): Boolean = mDownloads.isNotEmpty()

    override fun isDownloadInProgress(editionGuid: String): Boolean = mDownloads.containsKey(editionGuid)

    /**
     * Duplicates are ignored, so registering the same listener twice still gives one callback per
     * event.
     */
    override fun addListener(editionGuid: String, listener: IPublishedEditionListener): Boolean {
        val listeners = mListeners.getOrPut(editionGuid) { ArrayList() }
        if (!listeners.contains(listener)) listeners.add(listener)
        return true
    }

    /**
     * True only when the listener was registered for this edition.
     */
    override fun removeListener(editionGuid: String, listener: IPublishedEditionListener): Boolean =
        mListeners[editionGuid]?.remove(listener) == true

    override fun cleanUp(applicationGuid: String?) {
        mListListeners.remove(applicationGuid)
    }

    /**
     * True only if a download was live. Listeners are not told; the chain just stops at its next
     * step.
     */
    override fun cancelDownload(edition: PublishedEdition): Boolean =
        edition.editionGUID?.let { mDownloads.remove(it) != null } ?: false
}
