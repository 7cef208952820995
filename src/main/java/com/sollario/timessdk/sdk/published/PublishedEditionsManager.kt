/*
 * Keeps the published-edition lists fetched for each application GUID, checks them against
 * editions already stored in the reader's content database, and runs the download of single
 * editions through the download manager. A list request goes from downloadPublishedEditions,
 * through a listener registered with the download manager, into mPublishedEditions. When the
 * options ask to save records, it continues to getDownloadedEditions, which counts handled
 * editions down with a semaphore kept per application. A single edition downloads in two stages:
 * createPublishedEdition parses the first stage's content model into a TemplateEdition, and
 * markPublishedEditionAsComplete flags the stored edition as downloaded after the second stage.
 * refreshEditionList reuses the list download, gated by a timestamp and the mRefreshInProgress
 * flag. handleRefreshedEditions then sends an editionUpdate action when the newest or the
 * requested edition has changed.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.IContentManager.IContentListListener
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.parser.published.PublishedEditionParser
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsContentListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.Listeners.CompleteFailedListener

import java.util.Calendar
import java.util.Date
import java.util.concurrent.Semaphore

import kotlin.text.Charsets

import org.apache.commons.lang3.time.DateUtils

/**
 * Implements IPublishedEditionsManager on top of two collaborators. The reader manager supplies
 * the content, parser, path and config managers. The download manager does the fetching and
 * reports back through listeners. Unchecked casts are suppressed for the whole class.
 */
@Suppress("UNCHECKED_CAST")
open class PublishedEditionsManager(
    protected val mReaderManager: IReaderManager,
    protected val mPublishedEditionsDownloadManager: IPublishedEditionsDownloadManager
) : IPublishedEditionsManager{
    /**
     * Base URL and account GUID from the last downloadPublishedEditions call; refreshEditionList
     * sends them again, so a refresh before any list download passes nulls.
     */
    protected var mUrl: String? = null
    protected var mAccountGuid: String? = null
    /**
     * Edition lists keyed by application GUID. They are filled when a list download succeeds and
     * read by getDownloadedEditions, refreshEditionList and getPublishedEditions.
     */
    protected var mPublishedEditions: MutableMap<String, PublishedEditionsModel> =
        mutableMapOf<String, PublishedEditionsModel>()
    /**
     * Content models keyed by the published edition's id. The first download stage and
     * loadPublishedEditionContents both fill it, and deleteEverything clears it.
     */
    protected val mPublishedEditionContentModels: MutableMap<String, PublishedEditionContentModel> =
        mutableMapOf<String, PublishedEditionContentModel>()
    /**
     * Editions known to be stored, keyed by edition GUID. The map stays null until
     * getDownloadedEditions gets its database result, so every put elsewhere does nothing before
     * then; deleteEverything sets it back to null.
     */
    protected var mDownloadedEditions: HashMap<String, PageCollection>? = null
    /**
     * Handed to every new PublishedEditionLoader; setDownloadOnWifiOnly also forwards it to the
     * download manager.
     */
    protected var mDownloadOnWifiOnly = false
    /**
     * Set by refreshEditionList just before it starts a list download and cleared when that
     * download succeeds or fails, so a second refresh is skipped while one is running.
     */
    protected var mRefreshInProgress = false
    /**
     * Minimum gap in milliseconds between unforced refreshes; 300000 ms is five minutes.
     */
    protected var mMaximumTimeAllowedBetweenRefresh: Long = 300000
    /**
     * Time of the last successful list download in milliseconds; zero makes the next unforced
     * refresh pass the time check.
     */
    protected var mTimeStampSinceLastRefresh: Long = 0
    /**
     * One semaphore per application GUID, created in getDownloadedEditions with one permit per
     * edition and used as a countdown of editions still to be handled.
     */
    protected var mLoadSemaphore: MutableMap<String, Semaphore> = mutableMapOf()

    /**
     * Clears only in-memory state: the lists, content models, refresh timestamp and
     * downloaded-editions map. Records already in the database stay, and the context argument is
     * not used.
     */
    override fun deleteEverything(context: AppCompatActivity, listener: CompleteFailedListener?) {
        try {
            mRefreshInProgress = false
            mPublishedEditions?.clear()
            mPublishedEditionContentModels.clear()
            // A zero timestamp lets the next refresh run even when it is not forced.
            mTimeStampSinceLastRefresh = 0
            // Set to null rather than emptied, so later puts are dropped until
            // getDownloadedEditions builds a new map.
            mDownloadedEditions = null
            listener?.complete()
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            listener?.failed()
        }
    }

    /**
     * Deletes a stored edition through the content manager, then tracks the deletion and removes
     * it from mDownloadedEditions. If the GUID is not in the map or the map is null, nothing
     * happens and the listener gets no callback at all.
     */
    override fun deleteEdition(
        context: Context?,
        editionGuid: String?,
        listener: CompleteFailedListener?
    ) {
        try {
            val pageCollection: PageCollection? = mDownloadedEditions?.get(editionGuid)
            pageCollection?.let {
                // When the content manager is null the chained call is skipped, and the listener
                // is again never told.
                mReaderManager.contentManager?.deleteEdition(
                    it,
                    object : IContentManager.IContentListener<PageCollection?> {
                        override fun deliverContent(content: PageCollection?) {
                            val map: MutableMap<String, Any?> = HashMap()
                            // The date comes from the stored collection and the publication name
                            // from the delivered content; the name is null when that content is
                            // not a ReaderEdition.
                            map["%DATE%"] = it.date
                            map["%PUBLICATION_NAME%"] = (content as? ReaderEdition)?.publicationName
                            (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)
                                ?.trackEvent("feedEdition.downloadDeleted", map)
                            // The listener hears of completion before the edition leaves the map,
                            // so isEditionDownloaded still returns it from inside complete().
                            listener?.complete()
                            mDownloadedEditions?.remove(editionGuid)
                        }

                        override fun failed(ex: ContentException?) {
                            listener?.failed()
                        }
                    })
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            listener?.failed()
        }
    }

    /**
     * Stores url and accountGuid for later refreshes, registers a listener for applicationGuid
     * with the download manager, then starts the download. Returns true once the download call
     * returns and false when setup throws; the result itself arrives through the listener.
     */
    override fun downloadPublishedEditions(
        url: String?,
        accountGuid: String?,
        applicationGuid: String?,
        options: ContentOptions?,
        listener: PublishedEditionsListener?
    ): Boolean {
        try {
            mUrl = url
            mAccountGuid = accountGuid
            // The listener is registered under applicationGuid before the download call, and
            // cleanUp removes that registration after either outcome.
            mPublishedEditionsDownloadManager.setPublishedEditionsListener(applicationGuid,
                object : PublishedEditionsListener {
                    override fun publishedEditionsObtained(
                        publishedEditionsModel: PublishedEditionsModel?
                    ) {
                        try {
                            // Cleared first on success, so refreshEditionList can start another
                            // refresh.
                            mRefreshInProgress = false
                            // With a null applicationGuid nothing is stored, the timestamp is not
                            // updated, and the caller's listener is never called.
                            applicationGuid?.let { applicationGuid ->
                                publishedEditionsModel?.let {
                                    // A null model leaves any earlier list for this GUID in place,
                                    // yet the timestamp below still moves forward.
                                    mPublishedEditions!![applicationGuid] = it
                                }
                                mTimeStampSinceLastRefresh = System.currentTimeMillis()
                                // With shouldSaveRecord, the caller hears only after
                                // getDownloadedEditions has checked the list against the database;
                                // otherwise the model is passed straight on.
                                if (options?.shouldSaveRecord == true)
                                    getDownloadedEditions(applicationGuid, listener)
                                else
                                    listener?.publishedEditionsObtained(publishedEditionsModel)
                                // Runs right after getDownloadedEditions is started, so cleanUp
                                // can happen before that asynchronous check delivers its result.
                                mPublishedEditionsDownloadManager.cleanUp(applicationGuid)
                            }
                        } catch (ex: Throwable) {
                            ReaderManager.reportError(
                                ContentException(EXCEPTION, javaClass.simpleName, ex))
                        }
                    }

                    // Failure clears the refresh flag, passes the exception on and releases the
                    // registration for this GUID.
                    override fun failed(ex: ContentException?) {
                        mRefreshInProgress = false
                        listener?.failed(ex)
                        mPublishedEditionsDownloadManager.cleanUp(applicationGuid)
                    }
                })
            mPublishedEditionsDownloadManager.downloadPublishedEditions(
                url,
                accountGuid,
                applicationGuid
            )
            return true
        } catch (ex: Throwable) {
            // The same exception is reported globally and passed to the listener, and the method
            // then returns false.
            mRefreshInProgress = false
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            listener?.failed(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
        return false
    }

    /**
     * Loads all stored template editions from the database and puts each edition of the stored
     * list for applicationGuid into one of three cases: not stored yet, stored and current, or
     * stored but changed. Each case takes one semaphore permit when it is done, and the case that
     * takes the last permit calls publishedEditionsObtained.
     */
    protected fun getDownloadedEditions(
        applicationGuid: String,
        listener: PublishedEditionsListener?
    ) {
        try {
            val options = ContentOptions()
            options.pageType = "template"
            // The null and true arguments go straight to getEditionListFromDb, and the options ask
            // for the template page type.
            mReaderManager.contentManager?.getEditionListFromDb(null,
                true, object : IContentListListener<List<PageCollection>> {
                    override fun deliverContent(content: List<PageCollection>?) {
                        try {
                            // A new map replaces the old one on each call, so editions that left
                            // the list no longer count as downloaded.
                            mDownloadedEditions = HashMap<String, PageCollection>()
                            val publishedEditionsModel: PublishedEditionsModel? =
                                mPublishedEditions[applicationGuid]
                            publishedEditionsModel?.let { publishedEditionsModel ->
                                publishedEditionsModel.flattenedList?.let { publishedEditions ->
                                    if (publishedEditions.isEmpty())
                                        // An empty list is reported at once because no edition
                                        // will ever take a permit; the semaphore below then starts
                                        // with zero permits and the loop does not run.
                                        listener?.publishedEditionsObtained(publishedEditionsModel)
                                    // Countdown for this application. With 3 editions the
                                    // semaphore starts at 3 and each handled edition takes 1; the
                                    // one that leaves 0 available fires the listener. A later call
                                    // for the same GUID replaces the semaphore.
                                    mLoadSemaphore[applicationGuid] = Semaphore(
                                        publishedEditions.size
                                    )
                                    for (publishedEdition: PublishedEdition? in publishedEditions) {
                                        // Matched by edition GUID against the stored records; a
                                        // null content list counts as nothing stored.
                                        val pageCollection = content?.firstOrNull {
                                            it.id == publishedEdition?.editionGUID
                                        }
                                        // Stored editions compare lastModified rounded to the
                                        // nearest minute. For example, 10:15:29 and 10:15:10 both
                                        // round to 10:15 and count as current, while 10:15:31
                                        // rounds to 10:16 and counts as changed. A missing
                                        // lastModified becomes 0, the epoch.
                                        if (pageCollection == null) {
                                            // Not stored yet: insert a new template record
                                            val templateEdition: TemplateEdition = TemplateEdition()
                                            // The edition link serves as both the URL and the key
                                            // of the new record.
                                            templateEdition.id = publishedEdition?.editionGUID
                                            templateEdition.url = publishedEdition?.editionLink
                                            templateEdition.key = templateEdition.url
                                            templateEdition.pageType = "template"
                                            // Goes through SdkManagerInstance's reader manager,
                                            // not mReaderManager. If any link in that chain is
                                            // null, the insert is skipped and this edition takes
                                            // no permit.
                                            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.insertEdition(
                                                templateEdition,
                                                object : IContentManager.IContentListener<PageCollection?> {
                                                    override fun deliverContent(content: PageCollection?) {
                                                        // acquire blocks when no permit is left. Each
                                                        // edition takes exactly one, so the count reaches
                                                        // zero on the last one.
                                                        mLoadSemaphore[applicationGuid]?.acquire()
                                                        if (mLoadSemaphore[applicationGuid]?.availablePermits() == 0) {
                                                            listener?.publishedEditionsObtained(publishedEditionsModel)
                                                        }
                                                    }

                                                    // An insert failure is passed to the listener and
                                                    // takes no permit.
                                                    override fun failed(ex: ContentException?) {
                                                        listener?.failed(ex)
                                                    }
                                                })
                                        } else if (DateUtils.round(
                                                Date(publishedEdition?.lastModified
                                                    ?: 0), Calendar.MINUTE)
                                                ==
                                            DateUtils.round(
                                                Date(pageCollection.lastModified),
                                                Calendar.MINUTE)
                                        ) {
                                            //Load contentmodel
                                            loadPublishedEditionContents(
                                                publishedEdition
                                            ) { publishedEditionContentModel: PublishedEditionContentModel? ->
                                                if (publishedEditionContentModel != null)
                                                    // Only an edition whose content model loaded is
                                                    // counted as downloaded; it is keyed by the stored
                                                    // record's id.
                                                    mDownloadedEditions?.put(pageCollection.id,
                                                        pageCollection)
                                                Log.d(javaClass.simpleName,
                                                    "added model ${publishedEditionContentModel?.size}")
                                                // The permit is taken once the content model load
                                                // ends; a failed load passes null and still takes it.
                                                mLoadSemaphore[applicationGuid]?.acquire()
                                                if (mLoadSemaphore[applicationGuid]?.availablePermits() == 0) {
                                                    listener?.publishedEditionsObtained(
                                                        publishedEditionsModel)
                                                }
                                            }
                                        } else {
                                            // Stored record is out of date: only count it as handled
                                            mLoadSemaphore[applicationGuid]?.acquire()
                                            if (mLoadSemaphore[applicationGuid]?.availablePermits() == 0) {
                                                listener?.publishedEditionsObtained(
                                                    publishedEditionsModel)
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (ex: Throwable) {
                            // Any exception while matching is reported and passed to the listener,
                            // and permits already taken stay taken.
                            val contentException = ContentException(EXCEPTION,
                                javaClass.simpleName,
                                ex)
                            ReaderManager.reportError(contentException)
                            listener?.failed(contentException)
                        }
                    }

                    // A database failure goes straight to the listener, and no semaphore is
                    // created.
                    override fun failed(ex: ContentException?) {
                        listener?.failed(ex)
                    }
                }, options)
        } catch (ex: Throwable) {
            // The refresh flag is cleared here only when setting up the query throws.
            mRefreshInProgress = false
            val contentException = ContentException(EXCEPTION, javaClass.simpleName, ex)
            ReaderManager.reportError(contentException)
            listener?.failed(contentException)
        }
    }

    /**
     * Starts a two-stage download of one edition and wraps the caller's listener. Progress and
     * file lists pass straight through, the first stage builds the TemplateEdition, and the second
     * stage marks the stored record. Returns true only when editionGUID is non-null and the
     * download call was made.
     */
    override fun downloadPublishedEdition(
        publishedEdition: PublishedEdition,
        publishedEditionListener: IPublishedEditionListener?,
        completion: ((templateEdition: TemplateEdition?) -> Unit)?
    ): Boolean {
        try {
            val listener = object : IPublishedEditionListener {
                override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                    publishedEditionListener?.downloadedFileList(fileList)
                }

                override fun progressUpdate(
                    editionGuid: String,
                    stageProgress: Int,
                    stageTotal: Int,
                    current: Int,
                    total: Int
                ) {
                    publishedEditionListener?.progressUpdate(
                        editionGuid, stageProgress, stageTotal, current, total)
                }

                // A null model ends the first stage silently, with no creation step and no
                // callback.
                override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                    publishedEditionContentModel?.let { publishedEditionContentModel ->
                        try {
                            // Cached under the published edition's id, the same key that
                            // loadPublishedEditionContents and getPublishedEditionsContentModel
                            // use.
                            publishedEdition.id?.let {
                                mPublishedEditionContentModels[it] =
                                    publishedEditionContentModel
                            }
                            // createPublishedEdition hands its TemplateEdition, or null, to the
                            // FirstStageComplete wrapper built from the caller's listener, the
                            // model and completion.
                            createPublishedEdition(
                                publishedEdition,
                                publishedEditionContentModel,
                                FirstStageComplete(
                                    publishedEditionListener,
                                    publishedEditionContentModel,
                                    completion
                                )
                            )
                        } catch (ex: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    EXCEPTION, javaClass.simpleName, ex
                                )
                            )
                            publishedEditionListener?.failed(
                                ContentException(
                                    EXCEPTION, javaClass.simpleName, ex
                                )
                            )
                        }
                    }
                }

                override fun secondStageComplete() {
                    // secondStageComplete is not forwarded directly;
                    // markPublishedEditionAsComplete calls it once the stored edition has been
                    // written back.
                    markPublishedEditionAsComplete(publishedEdition, publishedEditionListener)
                }

                override fun failed(ex: ContentException?) {
                    publishedEditionListener?.failed(ex)
                }
            }
            // A null editionGUID starts nothing and falls through to return false.
            publishedEdition.editionGUID?.let {
                mPublishedEditionsDownloadManager.downloadPublishedEdition(publishedEdition,
                    listener)
                return true
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
            publishedEditionListener?.failed(
                ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
        return false
    }

    /**
     * Reads the stored template edition from its persistent directory, sets isDownloaded, puts it
     * in mDownloadedEditions and passes it to insertEdition. After that succeeds, it tracks the
     * download and calls secondStageComplete. Does nothing for a null edition.
     */
    protected fun markPublishedEditionAsComplete(
        publishedEdition: PublishedEdition?,
        publishedEditionListener: IPublishedEditionListener?
    ) {
        publishedEdition?.let {
            try {
                val options = ContentOptions()
                options.pageType = "template"
                // The publication GUID is the unique id; the directory is built from the
                // publication, edition and published GUIDs, the same path createPublishedEdition
                // gives its parser.
                options.uniqueId = publishedEdition.publicationGUID
                options.requestedPath = mReaderManager.pathManager.getPersistentDirFor(
                    publishedEdition.publicationGUID,
                    publishedEdition.editionGUID,
                    publishedEdition.publishedGUID
                )
                SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getEdition(
                    publishedEdition.editionGUID,
                    options,
                    object : IContentManager.IContentListener<PageCollection?> {
                        // A null delivered edition ends the chain with no callback to the
                        // listener.
                        override fun deliverContent(content: PageCollection?) {
                            content?.let { content ->
                                try {
                                    content.isDownloaded = true
                                    // Keyed by the content's own editionGuid, and dropped while
                                    // mDownloadedEditions is still null.
                                    mDownloadedEditions?.put(content.editionGuid, content)
                                    // The tracking event and secondStageComplete run only in this
                                    // insert's success callback.
                                    SdkManagerInstance.getInstance()?.readerManager?.contentManager?.insertEdition(
                                        content,
                                        object : IContentManager.IContentListener<PageCollection?> {
                                            override fun deliverContent(
                                                contentReturned: PageCollection?
                                            ) {
                                                val map: MutableMap<String, Any?> = HashMap()
                                                map["%DATE%"] = content.date
                                                map["%PUBLICATION_NAME%"] =
                                                    (content as? ReaderEdition)?.publicationName
                                                (ReaderManagerInstance
                                                    .getInstance()?.trackingManager as? ISdkTrackingManager)
                                                    ?.trackEvent("feedEdition.download", map)
                                                publishedEditionListener?.secondStageComplete()
                                            }

                                            override fun failed(ex: ContentException?) {
                                                publishedEditionListener?.failed(ex)
                                            }
                                        })
                                } catch (ex: Throwable) {
                                    // A throw here is only reported; the listener receives neither
                                    // completion nor failure.
                                    ReaderManager.reportError(
                                        ContentException(EXCEPTION, javaClass.simpleName, ex))
                                }
                            }
                        }

                        override fun failed(ex: ContentException?) {
                            publishedEditionListener?.failed(ex)
                        }
                    })
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
                // If building the request throws, the listener is still told that the second stage
                // is complete.
                publishedEditionListener?.secondStageComplete()
            }
        }
    }

    /**
     * Fetches the edition JSON, parses it into a TemplateEdition and stores it. Returns true once
     * the fetch is requested. Completion gets null when the fetch, parse or insert fails, and is
     * not called for empty JSON or a result that is not a TemplateEdition.
     */
    override fun createPublishedEdition(
        publishedEdition: PublishedEdition?,
        publishedEditionContentModel: PublishedEditionContentModel?,
        completion: ((templateEdition: TemplateEdition?) -> Unit)?
    ): Boolean {
        // The URL is the edition link, or failing that, the URL of the content-model entry whose
        // hash is edition.json.
        try {
            var url = publishedEdition?.editionLink
            publishedEdition?.let {
                if (url == null) {
                    url = it.getContentModel()?.find {
                        it.hash == "edition.json"
                    }?.url
                }
            }
            // With no URL the method returns false and completion is never called.
            url?.let {
                mReaderManager.contentManager?.getBytesFromUrl(
                    it, object : IContentManager.IContentListener<ByteContent?> {
                        override fun deliverContent(content: ByteContent?) {
                            content?.let { content ->
                                try {
                                    val json = String(content.content, Charsets.UTF_8)
                                    if (!TextUtils.isEmpty(json)) {
                                        // The parser gets the edition rules from config, the
                                        // first-stage content model, and a bundle with url,
                                        // pub_guid, content_dir and name extras.
                                        val parser = PublishedEditionParser(
                                            mReaderManager.configManager.config.editionRules)
                                        parser.contentModel = publishedEditionContentModel
                                        val bundle = Bundle()
                                        bundle.putString("url", content.url)
                                        bundle.putString(
                                            "pub_guid",
                                            publishedEdition?.publicationGUID
                                        )
                                        // content_dir is the same persistent directory that
                                        // markPublishedEditionAsComplete and
                                        // loadDownloadedPublishedEdition later read from.
                                        bundle.putString(
                                            "content_dir",
                                            mReaderManager.pathManager.getPersistentDirFor(
                                                publishedEdition?.publicationGUID,
                                                publishedEdition?.editionGUID,
                                                publishedEdition?.publishedGUID
                                            )
                                        )
                                        bundle.putString(
                                            "name",
                                            publishedEdition?.name
                                        )
                                        parser.extras = bundle
                                        // The parser is registered as the template edition parser
                                        // before parse is called with it.
                                        mReaderManager.parserManager.setTemplateEditionParser(
                                            parser as BasicParser<*>
                                        )
                                        val page = mReaderManager.parserManager.parse(parser,
                                            json, null)
                                        // Only a TemplateEdition goes on to insertEditionIfNeeded,
                                        // with its pages, the template page type and a DbListener
                                        // that holds completion and the page.
                                        if (page is TemplateEdition) {
                                            (mReaderManager.contentManager as PSContentManager).insertEditionIfNeeded(
                                                page,
                                                page.pages,
                                                "template",
                                                DbListener(completion, page)
                                            )
                                        }
                                    }
                                } catch (ex: Throwable) {
                                    ex.printStackTrace()
                                    ReaderManager.reportError(
                                        ContentException(EXCEPTION, javaClass.simpleName, ex))
                                    // A throw while decoding, parsing or starting the insert is
                                    // reported and passes null to completion.
                                    completion?.invoke(null)
                                }
                            }
                        }

                        override fun failed(ex: ContentException) {
                            ReaderManager.reportError(ex)
                            completion?.invoke(null)
                        }
                    })
                // True only means the fetch was requested; the result comes through completion.
                return true
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
        return false
    }

    /**
     * Always returns false. The edition arrives only through completion, which gets a
     * TemplateEdition, or null when the lookup fails.
     */
    override fun loadDownloadedPublishedEdition(
        publishedEdition: PublishedEdition?,
        completion: ((templateEdition: TemplateEdition?) -> Unit)?
    ): Boolean {
        // Loads the content model first, then looks up the stored edition in its persistent
        // directory, using the edition link as the additional URL. The lookup runs even when the
        // model load failed and passed null, because the model itself is not used here.
        loadPublishedEditionContents(publishedEdition) { publishedEditionContentModel: PublishedEditionContentModel? ->
            val options = ContentOptions()
            options.additionalUrl = publishedEdition?.editionLink
            options.pageType = "template"
            options.requestedPath = SdkManagerInstance.getInstance()?.readerManager?.pathManager?.getPersistentDirFor(
                publishedEdition?.publicationGUID,
                publishedEdition?.editionGUID,
                publishedEdition?.publishedGUID
            )
            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getEdition(
                publishedEdition?.editionGUID,
                options,
                object : IContentManager.IContentListener<PageCollection?> {
                    override fun deliverContent(content: PageCollection?) {
                        try {
                            // A result that is not a TemplateEdition gets no completion call.
                            if (content is TemplateEdition) {
                                mDownloadedEditions?.put(content.editionGuid, content)
                                completion?.invoke(content)
                            }
                        } catch (ex: Throwable) {
                            ReaderManager.reportError(
                                ContentException(EXCEPTION, javaClass.simpleName, ex))
                        }
                    }

                    override fun failed(ex: ContentException?) {
                        completion?.invoke(null)
                    }
                })
        }
        return false
    }

    /**
     * Builds a new loader on each call with the current Wi-Fi-only setting. A null model never
     * reaches completion. A failure is logged and passes null to completion.
     */
    override fun loadPublishedEditionContents(
        publishedEdition: PublishedEdition?,
        completion: ((publishedEditionContentModel: PublishedEditionContentModel?)
            -> Unit)?
    ) {
        try {
            // A fresh loader does the fetch. Its listener caches the model by the published
            // edition id and then calls completion.
            val threadManager = PublishedEditionLoader()
            threadManager.setMDownloadOnWifiOnly(mDownloadOnWifiOnly)
            val listener = object : PublishedEditionsContentListener {
                override fun publishedEditionContentObtained(
                    publishedEditionContentModel: PublishedEditionContentModel?
                ) {
                    publishedEditionContentModel?.let { publishedEditionContentModel ->
                        try {
                            // A null id skips the cache, but completion still runs.
                            publishedEdition?.id?.let {
                                mPublishedEditionContentModels[it] =
                                    publishedEditionContentModel
                            }
                            completion?.invoke(publishedEditionContentModel)
                        } catch (ex: Throwable) {
                            // An exception from caching or from completion itself is reported, and
                            // completion is not called again.
                            ReaderManager.reportError(
                                ContentException(EXCEPTION, javaClass.simpleName, ex))
                        }
                    }
                }

                override fun failed(ex: ContentException?) {
                    Log.w(javaClass.simpleName, "failed: ", ex)
                    completion?.invoke(null)
                }
            }
            // The second parameter keeps its default value
            threadManager.downloadPublishedEditionContentFile(
                mReaderManager.applicationContext,
                publishedEdition = publishedEdition,
                listener = listener,
                contentManager = SdkManagerInstance.getInstance()?.readerManager?.contentManager,
                parserManager = SdkManagerInstance.getInstance()?.readerManager?.parserManager
            )
        } catch (ex: Throwable) {
            // If the loader throws before it starts, completion is never called.
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Refreshes the list only when no refresh is running and it is either forced or older than the
     * limit. Example: last refresh at 1,000,000 ms and now 1,200,000 ms gives 200,000, which is
     * not above 300,000, so an unforced call is skipped. Before downloading, it records the
     * current newest edition GUID and the published GUID of editionGuid for
     * handleRefreshedEditions to compare.
     */
    override fun refreshEditionList(
        applicationGuid: String?,
        publishedEditionsListener: PublishedEditionsListener?, editionGuid: String?,
        forceRefresh: Boolean
    ) {
        try {
            if (!mRefreshInProgress &&
                (forceRefresh || System.currentTimeMillis() - mTimeStampSinceLastRefresh >
                        mMaximumTimeAllowedBetweenRefresh)) {
                var existingPublishedEditions = getPublishedEditions(applicationGuid)

                // When applicationGuid has no list, any stored list containing editionGuid is
                // used; with several matches the last key visited wins.
                if (existingPublishedEditions == null && !editionGuid.isNullOrEmpty() &&
                    mPublishedEditions.isNotEmpty()) {
                    for (key in mPublishedEditions.keys) {
                        if (mPublishedEditions[key]?.getFlattenedList()?.any {
                                it?.editionGUID == editionGuid } == true) {
                            existingPublishedEditions = getPublishedEditions(key)
                        }
                    }
                }

                // The first entry of the flattened list is taken as the newest edition.
                val lastPublishedEdition: String? = existingPublishedEditions
                    ?.flattenedList?.firstOrNull()?.editionGUID

                // Stays null when editionGuid is not in the old list; any published GUID it has in
                // the new list then differs from it.
                var additionalEditionPublishedPublished: String? = null

                existingPublishedEditions?.flattenedList?.find { t ->
                    t?.editionGUID == editionGuid
                }?.let {
                    additionalEditionPublishedPublished = it.publishedGUID
                }

                // Set before the download; downloadPublishedEditions clears it on success, on
                // failure or when setup throws.
                mRefreshInProgress = true
                // Null options leave shouldSaveRecord unset, so the new list comes straight back
                // without the database check.
                downloadPublishedEditions(mUrl, mAccountGuid, applicationGuid,
                    null, object : PublishedEditionsListener {
                        override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                            // publishedEditionsListener is not called on success; the outcome
                            // shows only as a possible action.
                            handleRefreshedEditions(
                                lastPublishedEdition,
                                editionGuid,
                                additionalEditionPublishedPublished,
                                publishedEditionsModel
                            )
                        }

                        override fun failed(ex: ContentException?) {
                            publishedEditionsListener?.failed(ex)
                        }
                    })
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Sends an editionUpdate custom-view action when the newest edition GUID changed. Otherwise,
     * it sends one with FLAG true when the requested edition now has a different published GUID.
     * Nothing happens when there was no previous newest edition or no new model.
     */
    protected fun handleRefreshedEditions(
        previousEditionGuid: String?,
        editionGuid: String?,
        currentPublishedGuid: String?,
        publishedEditionsModel: PublishedEditionsModel?
    ) {
        previousEditionGuid?.let {
            publishedEditionsModel?.let { publishedEditionsModel ->
                try {
                    publishedEditionsModel.getFlattenedList()?.let { flattenedList ->
                        val latestEdition = flattenedList[0]
                        // Example: previous newest A and a new list starting with B sends an
                        // update for B. If A is still first and edition C moved from published
                        // GUID P1 to P2, an update for C is sent with the flag.
                        if (previousEditionGuid != latestEdition.editionGUID) {
                            // Newest edition changed: notify an edition update
                            val action = Action()
                            action.name = Action.ActionName.OPEN_CUSTOM_VIEW
                            action.addParam(Action.ActionParam.CUSTOM_VIEW, "editionUpdate")
                            action.addParam(Action.ActionParam.EDITION_GUID,
                                latestEdition.editionGUID)
                            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(
                                action)
                        } else if (editionGuid != null) {
                            flattenedList.find { it?.editionGUID == editionGuid }?.let {
                                if (it.publishedGUID != currentPublishedGuid) {
                                    // Requested edition was republished: notify an update with the flag set
                                    val action = Action()
                                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW
                                    action.addParam(Action.ActionParam.CUSTOM_VIEW, "editionUpdate")
                                    action.addParam(Action.ActionParam.EDITION_GUID,
                                        editionGuid)
                                    action.addParam(Action.ActionParam.FLAG, true)
                                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(
                                        action)
                                }
                            }
                        }
                    }
                } catch (ex: Throwable) {
                    ReaderManager.reportError(ContentException(EXCEPTION, javaClass.simpleName, ex))
                }
            }
        }
    }

    /**
     * Returns the stored edition only when it is a TemplateEdition; other page collections,
     * unknown GUIDs and a null map give null.
     */
    override fun isEditionDownloaded(editionGuid: String?): TemplateEdition? {
        mDownloadedEditions?.get(editionGuid)?.let {
            return it as? TemplateEdition
        }
        return null
    }

    override val downloadsManager: IPublishedEditionsDownloadManager?
        get() = mPublishedEditionsDownloadManager

    /**
     * Tries an exact match on applicationGuid first. Only a null applicationGuid falls back to
     * scanning every list for one containing editionGuid, and it returns the first list found
     * while iterating the keys.
     */
    override fun getPublishedEditions(
        applicationGuid: String?,
        editionGuid: String?
    ): PublishedEditionsModel? {
        if (mPublishedEditions?.containsKey(applicationGuid) == true)
            return mPublishedEditions!![applicationGuid]
        if (applicationGuid == null && mPublishedEditions?.isNotEmpty() == true) {
            for (key in mPublishedEditions!!.keys) {
                if (mPublishedEditions!![key]?.getFlattenedList()?.any {
                        it?.editionGUID == editionGuid
                    } == true)
                    return mPublishedEditions!![key]
            }
        }
        return null
    }

    override fun getPublishedEditionsContentModel(editionGuid: String):
            PublishedEditionContentModel? {
        // Keyed by the published edition's id, as filled by the first download stage or by
        // loadPublishedEditionContents; returns null when nothing was cached.
        return mPublishedEditionContentModels[editionGuid]
    }

    /**
     * Stored for loaders created later and passed on at once to the download manager.
     */
    override fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean){
        mDownloadOnWifiOnly = downloadOnWifiOnly
        mPublishedEditionsDownloadManager.setDownloadOnWifiOnly(downloadOnWifiOnly)
    }
}
