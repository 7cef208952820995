package com.sollario.timessdk.sdk.published

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.Listeners

/**
 * Entry point for listing, downloading, loading and deleting published editions.
 * getPublishedEditions and isEditionDownloaded answer from local storage, and isEditionDownloaded
 * returns null when the edition is not found. refreshEditionList needs an edition guid and a
 * listener even though the application guid may be null. Download and load results arrive through
 * completion lambdas or listeners rather than return values. deleteEverything needs an
 * AppCompatActivity, whereas deleteEdition accepts any Context. getDownloadsManager exposes the
 * lower-level download manager.
 */
interface IPublishedEditionsManager {
    /**
     * Set the Default setting for allowing Downloads over Wi-Fi only
     */
    fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean)

    /**
     * Check against the teh local cache / files to fetch a List of all Downloaded Editions as a [PublishedEditionsModel]
     */
    fun getPublishedEditions(applicationGuid: String? = null, editionGuid: String? = null) : PublishedEditionsModel?

    /**
     * Offline check: Fetch whether an Edition is already downloaded, Referenced by the provided [editionGuid]
     */
    fun isEditionDownloaded(editionGuid: String?): TemplateEdition?

    /**
     * Request to refresh the List of available Editions,
     * Listener of [PublishedEditionsListener] will be notified of the result
     */
    fun refreshEditionList(applicationGuid: String? = null, publishedEditionsListener: PublishedEditionsListener?, editionGuid: String?, forceRefresh: Boolean = false)

    /**
     * Perform Download for a New PublishedEdition
     */
    fun downloadPublishedEdition(publishedEdition: PublishedEdition,
                                 publishedEditionListener: IPublishedEditionListener? = null,
                                 completion: ((TemplateEdition?) -> Unit)? = null): Boolean

    /**
     * Attempt Load a Downloaded Edition via a [PublishedEdition] Model
     */
    fun loadDownloadedPublishedEdition(publishedEdition: PublishedEdition?, completion: ((TemplateEdition?) -> Unit)?): Boolean

    /**
     * Get Published Edition Content [PublishedEditionContentModel] Model
     */
    fun getPublishedEditionsContentModel(editionGuid: String): PublishedEditionContentModel?

    /**
     * Get Published Edition Content [PublishedEditionContentModel] File List
     */
    fun loadPublishedEditionContents(publishedEdition: PublishedEdition?, completion: ((PublishedEditionContentModel?) -> Unit)?)

    /**
     * Download all Published Editions for the provided Application + Account
     */
    fun downloadPublishedEditions(url: String? = null, accountGuid: String? = null, applicationGuid: String? = null, options: ContentOptions? = ContentOptions(), listener: PublishedEditionsListener?): Boolean

    /**
     * Fetch an Editions names and create a [TemplateEdition] Model
     */
    fun createPublishedEdition(publishedEdition: PublishedEdition?, publishedEditionContentModel :PublishedEditionContentModel?, completion: ((TemplateEdition?) -> Unit)?): Boolean

    /**
     * Fetch the Downloads Manager
     */
    val downloadsManager : IPublishedEditionsDownloadManager?

    /**
     * Removes an Edition from the download list via Edition GUID
     */
    fun deleteEdition(context: Context?, editionGuid: String?, listener: Listeners.CompleteFailedListener?)

    /**
     * Removes all Level1Models and Edition Downloads via Level3 Model
     */
    fun deleteEverything(context: AppCompatActivity, listener: Listeners.CompleteFailedListener?)
}
