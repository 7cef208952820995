/*
 * Keeps the list of downloaded editions shown to the user, publishing it as a StateFlow that is
 * replaced with a new list on every change. At construction it loads the app config, reads
 * downloaded non-template editions from the local database, and then asks for template editions,
 * whose results go to downloadsListener. editionStateMap holds a per-edition download state keyed
 * by editionGuid, which delete and list updates set and clear. The remaining methods turn a
 * PageCollection into a thumbnail URL, a title and a subtitle, and open it in the reader. Template
 * and non-template editions take separate paths for deleting and loading.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.ui.fragment.LivePublishedTemplateReader
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import com.sollario.utilities.Listeners
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

class EditionsListViewModel(val getAppConfigResponseUseCase: GetAppConfigResponseUseCase) : ViewModel() {

    /**
     * Stays null until the use case in getDownloadedItems returns. Until then getEditionSubTitle
     * uses the output date format from string resources.
     */
    private var appConfig: AppConfig? = null
    /**
     * Read from the same config. It is false until the config loads, or when the config has no app
     * section.
     */
    private var archiveDateAsEditionName = false

    val downloadsListener = DownloadsListener(this)
    /**
     * Keyed by editionGuid. deleteEdition sets PROCESSING here. addDownloadedContent and
     * removeItem drop the entry for their edition.
     */
    val editionStateMap: HashMap<String, PSEditionManager.PSDownloadState> = HashMap()

    private val _downloadedItems: ArrayList<PageCollection> = ArrayList()
    /**
     * Only whole new lists are assigned, never a mutated one, so collectors receive each change as
     * a new value.
     */
    private val _downloadedItemsFlow = MutableStateFlow<List<PageCollection>>(emptyList())
    val downloadedItemsFlow: StateFlow<List<PageCollection>> = _downloadedItemsFlow

    /**
     * The database query starts as soon as the view model is built, so the flow begins filling
     * without a call from the UI.
     */
    init {
        getDownloadedItems()
    }

    fun getDownloadedItems() {
        viewModelScope.launch {
            try {
                // If this throws, the catch below only logs it and neither database query runs, so
                // the list stays empty.
                appConfig = getAppConfigResponseUseCase.invoke()

                archiveDateAsEditionName = appConfig?.app?.archiveDateAsEditionName ?: false

                // Downloaded non-template editions are delivered first, and only then are template
                // editions requested and passed to downloadsListener, also when this first query
                // fails.
                ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(true, object : IContentManager.IContentListListener<List<PageCollection>> {
                    override fun deliverContent(content: List<PageCollection>?) {
                        // A null or empty result adds nothing, but the template query below still
                        // runs.
                        if (!content.isNullOrEmpty()) {
                            for (item in content) {
                                addDownloadedContent(item)
                            }
                        }

                        val contentOptions = ContentOptions()
                        contentOptions.pageType = "template"
                        ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(null, true, downloadsListener, contentOptions)
                    }

                    // A failed first query still goes on to the template query, so template
                    // editions can appear even when this one fails.
                    override fun failed(ex: ContentException) {
                        val contentOptions = ContentOptions()
                        contentOptions.pageType = "template"
                        ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(null, true, downloadsListener, contentOptions)
                    }
                })

            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Appends without checking for a matching editionGuid, so an edition delivered twice is listed
     * twice.
     */
    fun addDownloadedContent(content: PageCollection) {
        editionStateMap.remove(content.editionGuid)
        _downloadedItemsFlow.value += (content)
    }

    /**
     * Every entry with a matching editionGuid is removed. The filtering happens on a copy, so the
     * flow's current list is never mutated.
     */
    fun removeItem(content: PageCollection) {
        editionStateMap.remove(content.editionGuid)

        val tempArray = ArrayList<PageCollection>()
        tempArray.addAll(_downloadedItemsFlow.value)
        tempArray.removeIf { item -> item.editionGuid == content.editionGuid }

        _downloadedItemsFlow.value = tempArray.toList()
    }

    /**
     * For a TemplateEdition with a non-empty image, that URL is returned as is. Every other case
     * builds an endpoint URL from the guid, publication id, size and lastModified, passing the
     * literal "first".
     */
    fun getImageUrl(content: PageCollection, size: String): String {
        if (content is TemplateEdition) {
            val thumbnailUrl = content.image

            if (!thumbnailUrl.isNullOrEmpty()) {
                return thumbnailUrl
            }

        }

        return ReaderManagerInstance.getInstance().endpointManager.getImageEndpoint(content.editionGuid, "first", content.publicationId, size, content.lastModified).toString()
    }

    fun deleteEdition(context: Context, content: PageCollection) {
        // The edition is marked PROCESSING before the asynchronous delete. If a template edition's
        // delete fails, or no published editions manager exists, it stays PROCESSING.
        editionStateMap[content.editionGuid] = PSEditionManager.PSDownloadState.PROCESSING
        if (content is TemplateEdition) {
            SdkManagerInstance.getInstance()?.publishedEditionsManager?.let {
                it.deleteEdition(context, content.editionGuid, object : Listeners.CompleteFailedListener {
                    override fun complete() {
                        editionDeleted(context, content)
                    }

                    override fun failed() {
                    }
                })
            }
        } else {
            // For non-template editions, a failure clears the PROCESSING state, so the edition
            // counts as idle again.
            ReaderManagerInstance.getInstance().editionManager.remove(content.editionGuid, object : IContentManager.IContentListener<PageCollection> {
                override fun deliverContent(content: PageCollection?) {
                    // Here content is the value the callback delivers, not the parameter. If it is
                    // null, editionDeleted does nothing and the state stays PROCESSING.
                    editionDeleted(context, content)
                }

                override fun failed(ex: ContentException) {
                    editionStateMap.remove(content.editionGuid)
                }
            })
        }
    }

    /**
     * Only a non-null edition changes any state. The success toast is shown after the item has
     * left the list.
     */
    fun editionDeleted(context: Context, content: PageCollection?) {
        if (content != null) {
            editionStateMap.remove(content.editionGuid)
            editionStateMap[content.editionGuid] = PSEditionManager.PSDownloadState.DELETED

            // removeItem also drops this guid from editionStateMap, so no entry for it is left
            // once this returns.
            removeItem(content)

            PSUtils.displayToast(context, context.getString(R.string.toast_edition_deleted_success), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Tries each source in order and returns the first non-empty one: publicationName
     * (ReaderEdition only), displayName, name, then the short-formatted date. If all are empty it
     * returns "".
     */
    fun getEditionTitle(content: PageCollection): String {
        if (content is ReaderEdition) {
            if (!content.publicationName.isNullOrEmpty()) {
                return content.publicationName!!
            }
        }

        if (!content.displayName.isNullOrEmpty()) {
            return content.displayName!!
        }

        if (!content.name.isNullOrEmpty()) {
            return content.name!!
        }

        if (!TextUtils.isEmpty(content.date)) {
            // If there is no SDK instance, or the formatter yields null, the raw date string is
            // returned.
            return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(content.date) ?: content.date
        }

        return ""

    }

    fun getEditionSubTitle(content: PageCollection): String {
        // When the config asks for the archive date as the edition name, the first non-null of
        // displayName, name and date is used and no date parsing happens.
        if (archiveDateAsEditionName) {
            return content.displayName ?: content.name ?: content.date
        }

        // Template editions use the SDK short-date formatter, falling back to the raw date and
        // then to "".
        if (content is TemplateEdition) {
            if (!TextUtils.isEmpty(content.date)) {
                return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(content.date) ?: content.date ?: ""
            }
        }

        if (!content.date.isNullOrEmpty()) {
            // Both patterns come from string resources. A non-null editionArchiveDateFormat from
            // the config replaces only the output pattern.
            val inputFormat = SimpleDateFormat(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_input), Locale.getDefault())
            var outputFormat = SimpleDateFormat(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_output), Locale.getDefault())

            val dateFormat = appConfig?.app?.editionArchiveDateFormat
            if(dateFormat != null) {
                outputFormat = SimpleDateFormat(dateFormat, Locale.getDefault())
            }

            try {
                // strip ordinal suffixes (1st, 2nd, 3rd, 4th) before parsing
                val inputFormatted = content.date!!.split(" - ")[0].replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 ")
                val date = inputFormat.parse(inputFormatted)
                // A null parse result skips the return and falls through to the displayName/name
                // fallback at the end.
                date?.let {
                    return outputFormat.format(date)
                }
            } catch (_: Throwable) {
                // Any exception from the first attempt lands here. The second pattern is then
                // tried on the full, unmodified date string, and the output format stays the same.
                try {
                    val inputFormatSecond = SimpleDateFormat(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputFormatSecond), Locale.getDefault())
                    val date = inputFormatSecond.parse(content.date!!)
                    return outputFormat.format(date!!)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        // Reached when the date is empty or both parse attempts fail.
        return content.displayName ?: content.name ?: ""
    }

    /**
     * Both branches render into reader_fragment_target. A template edition is wrapped in a new
     * ReaderEdition that carries its guid, publication id and url, and it gets the template
     * fragment and activity classes plus a LoadEditionListener. Any other edition is loaded by
     * guid with no listener.
     */
    fun loadEdition(context: Context, content: PageCollection) {
        val contentOptions = ContentOptions()
        contentOptions.layoutId = com.sollario.reader_sdk.R.id.reader_fragment_target

        if (content is TemplateEdition) {
            contentOptions.pageType = "template"
            contentOptions.fragmentClass = LivePublishedTemplateReader::class.java
            contentOptions.activityClass = PublishedEditionReaderActivity::class.java

            val edition = ReaderEdition()
            edition.id = content.editionGuid
            edition.publicationId = content.publicationId
            edition.url = content.url

            ReaderManagerInstance.getInstance().loadReader(context, edition, contentOptions, LoadEditionListener())
        } else {
            ReaderManagerInstance.getInstance().loadReader(context, content.editionGuid, contentOptions, null)
        }
    }

}
