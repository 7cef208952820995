package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.parser.published.PublishedEditionsParser
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * Downloads run in two stages. The first yields a PublishedEditionContentModel file list for the
 * edition (notifyFirstStateComplete), and the second finishes the download
 * (notifySecondStageComplete). Progress carries both a stage pair and an item pair, for example
 * stage 1 of 2, file 5 of 20. Per-edition listeners are keyed by edition guid. List-level
 * listeners and cleanUp are keyed by application guid. downloadPublishedEditions takes all three
 * arguments as optional nulls.
 */
interface IPublishedEditionsDownloadManager {
    /**
     * Set whether downloads should only be performed when Wi-Fi is available
     */
    fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean)

    /**
     * Set the Requesting [PublishedEditionsListener] for Progress/Status updates Whilst processing Lists of Editions
     */
    fun setPublishedEditionsListener(applicationGuid: String?, listener: PublishedEditionsListener): Boolean

    /**
     * Perform Download for a New PublishedEdition
     */
    fun downloadPublishedEdition(publishedEdition: PublishedEdition, listener: IPublishedEditionListener): Boolean

    /**
     * Download all Published Editions for the provided Application + Account
     */
    fun downloadPublishedEditions(url: String? = null, accountGuid: String? = null, applicationGuid: String? = null): Boolean

    /**
     * Exposes the parser for the editions list. Unlike its neighbours, it carries no doc comment.
     */
    fun getPublishedEditionsListParser(): PublishedEditionsParser

    /**
     * Parse the downloaded list of Editions
     */
    fun parseListPublishedEditions(applicationGuid: String, feed: Feed): Boolean

    /**
     * Notify method: The Network Download for the Edition Feed File List has been Downloaded
     */
    fun notifyDownloadedFileList(editionGuid: String, fileList: PublishedEditionContentModel): Boolean

    /**
     * Notify method: The Second and Final Stage of the Edition Download has completed
     */
    fun notifySecondStageComplete(editionGuid: String): Boolean

    /**
     * Notify method: The First Stage of the Edition Download has completed
     */
    fun notifyFirstStateComplete(editionGuid: String, publishedEditionContentModel: PublishedEditionContentModel): Boolean

    /**
     * Notify method: The Edition Download has failed
     */
    fun notifyFailed(editionGuid: String, ex: ContentException): Boolean

    /**
     * Notify method: The Edition download has Updated it's Progress
     */
    fun notifyProgressUpdate(editionGuid: String, stageCurrent: Int, stageTotal: Int, current: Int, total: Int): Boolean

    /**
     * Check whether a Download is currently in Progress
     */
    fun isDownloadInProgress(): Boolean

    /**
     * Check whether the Published Edition referenced by the provided GUID is already downloading
     */
    fun isDownloadInProgress(editionGuid: String): Boolean

    /**
     * Add a Published Edition listener to the provided editionGuid (Listens for progress/status on download for the provided Edition)
     */
    fun addListener(editionGuid: String, listener: IPublishedEditionListener): Boolean

    /**
     * Remove a listener by the provided editionGuid reference.
     */
    fun removeListener(editionGuid: String, listener: IPublishedEditionListener): Boolean

    /**
     * Clean up outstanding Listeners / Downloads for the provided Application Guid
     */
    fun cleanUp(applicationGuid: String?)

    /**
     * Cancel the progress/processing for the provided [PublishedEdition]
     */
    fun cancelDownload(edition: PublishedEdition): Boolean
}
