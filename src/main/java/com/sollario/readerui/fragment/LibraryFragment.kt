/*
 * Shows a library screen with two lists, downloaded editions and bookmarked pages, filled from the
 * reader SDK's content and bookmark managers. After creation it registers an action observer. When
 * bookmarks or downloads change, the observer schedules a debounced reload through the UI handler,
 * and resume and loadPublicationGroups schedule the same reloads. A reload only runs once both its
 * container view and the publications map are set, so neither list is filled until
 * loadPublicationGroups supplies a non-null map. Each adapter callback looks up the clicked item
 * by a position tag and opens the edition, fetches it for a bookmark, or shares a bookmarked page.
 * Every failure is caught and passed to NewsstandManager.reportError instead of being thrown.
 */
package com.sollario.readerui.fragment

import android.util.Log
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.IContentManager.IContentListListener
import com.sollario.reader_sdk.component.content.IContentManager.IContentListener
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BookmarksAdapter
import com.sollario.readerui.component.adapter.DownloadsAdapter
import com.sollario.readerui.component.sharing.NewsstandSharingManager
import com.sollario.readerui.widget.PSTitledContentRecycler
import java.util.ArrayList
import java.util.HashMap

open class LibraryFragment: BaseFragment() {

    /**
     * The listener is kept in a field so that onDestroy can remove the same instance that
     * doPostOnCreate registered.
     */
    protected open var mActionListener: IActionListener? = null
    open var mNewsstandManager: NewsstandManager? = null
        set(newsstandManager) {
            field = newsstandManager
        }

    protected open var mDownloadsContainer: PSTitledContentRecycler? = null
        set(downloadsContainer) {
            field = downloadsContainer
        }

    /**
     * Registers the action observer and creates mEditionMap as an empty map. updateBookmarks later
     * hands that same map to the bookmarks adapter.
     */
    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        try {
            //Refresh the lists when bookmarks or downloads change
            mActionListener = IActionListener {
                try {
                    if(it != null){
                        when(it.name){
                            Action.ActionName.BOOKMARK_ADDED, Action.ActionName.BOOKMARK_REMOVED -> postBookmarksUpdate()
                            Action.ActionName.DOWNLOAD_EDITION_FINISHED, Action.ActionName.DELETED_EDITION -> postDownloadsUpdate()
                            else -> {}
                        }
                    }
                }catch (t: Throwable){
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
                // The listener returns false for every action, including the ones it handled.
                false
            }
            // Both lookups use safe calls. If no manager instance exists, no observer is
            // registered, and the lists then refresh only on resume or when publication groups
            // arrive.
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(mActionListener)
            //init maps
            mEditionMap = HashMap<String,PageCollection>()
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }
    /**
     * With the default MOST_RECENT, getSortedDownloadsList keeps the editions in the order the
     * database delivered them. Only DATE and DATE_ASC cause a sort.
     */
    protected open var mSortOrder: SORTORDER = SORTORDER.MOST_RECENT

    enum class SORTORDER {
        MOST_RECENT,
        DATE,
        DATE_ASC
    }

    /**
     * Debounces reloads by cancelling any pending run of the same Runnable before posting it again
     * 333 ms later. For example, a bookmark added and removed within 200 ms produces a single
     * loadBookmarks call. If mUIHandler is null, nothing is scheduled.
     */
    protected open fun postBookmarksUpdate() {
        try {
            mUIHandler?.removeCallbacks(mLoadBookmarksRunner)
            mUIHandler?.postDelayed(mLoadBookmarksRunner, 333)
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    /**
     * Uses the same 333 ms debounce as postBookmarksUpdate, applied to the downloads runner.
     */
    protected open fun postDownloadsUpdate() {
        try {
            mUIHandler?.removeCallbacks(mLoadDownloadsRunner)
            mUIHandler?.postDelayed(mLoadDownloadsRunner, 333)
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    /**
     * Every resume schedules a reload of both lists, so changes made while the fragment was paused
     * are picked up.
     */
    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {
            postDownloadsUpdate()
            postBookmarksUpdate()
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    override fun onDestroy() {
        try {
            // The observer is removed before super.onDestroy, so the action manager no longer
            // calls back into this fragment.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(mActionListener)
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
        super.onDestroy()
    }

    /**
     * Each runner is a single stored instance. This matters because removeCallbacks only cancels a
     * pending post when it receives the identical object.
     */
    protected open val mLoadBookmarksRunner: Runnable = Runnable {
        try {
            loadBookmarks()
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open val mLoadDownloadsRunner: Runnable = Runnable{
        try {
            loadDownloads()
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library
    }

    /**
     * Only looks up the two container views. The lists themselves are filled later by the loaders.
     */
    override fun setupViews(rootView: View?) {
        try {
            setupDownloads(rootView)
            setupBookmarks(rootView)
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    /**
     * Builds both adapters. Each adapter is attached through its container's post, so a container
     * that is still null at this point leaves its adapter unattached.
     */
    override fun setupComponents() {
        try {
            setupDownloadsAdapter()
            setupBookmarksAdapter()
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open fun setupDownloadsAdapter() {
        try {
            // The first callback reads the clicked view's tag_metaPosition tag as an index into
            // the adapter items. A tag that is not an Int is ignored, and an out-of-range index
            // throws into the catch below. An edition is opened only when the fragment still has
            // an activity.
            mDownloadsAdapter = DownloadsAdapter({ v: View? ->
                try {
                    val metaPosition = v?.getTag(R.id.tag_metaPosition)
                    if (metaPosition is Int && mDownloadsAdapter != null && mDownloadsAdapter?.items != null) {
                        val edition = this@LibraryFragment.mDownloadsAdapter?.items?.get(metaPosition)
                        if (edition != null) {
                            activity?.let {
                                mNewsstandManager?.loadEdition(it, edition)
                            }
                        }
                    }
                }catch (t: Throwable){
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            }, {
            })
            // Three date format strings are read from resources: two input patterns and one output
            // pattern.
            mDownloadsAdapter?.setDateFormats(getString(R.string.ps_dateFormat_downloads_input),
                getString(R.string.ps_dateFormat_downloads_inputSecond),
                getString(R.string.ps_dateFormat_downloads_output))
            // This copies whatever map is present at setup time, which may still be null.
            // loadDownloads assigns the current map again before every refresh.
            mDownloadsAdapter?.mPublicationsMap = mPublicationsMap
            // The adapter is assigned inside the container's post, so it runs on the UI thread
            // after the view is ready.
            mDownloadsContainer?.post {
                mDownloadsContainer?.mRecyclerView?.adapter = mDownloadsAdapter
            }
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }


    protected open var mBookmarksAdapter: BookmarksAdapter? = null
    protected open fun setupBookmarksAdapter() {
        try {
            // A bookmark click resolves the item by its tag_metaPosition index. Only
            // BaseReaderPage items proceed, and the page's edition is then fetched asynchronously
            // through getEdition with a BookmarkEditionListener that carries the page.
            mBookmarksAdapter = BookmarksAdapter({ v: View? ->
                try {
                    val metaPosition: Any? = v?.getTag(R.id.tag_metaPosition)
                    if (metaPosition is Int && mBookmarksAdapter != null && mBookmarksAdapter?.items != null) {
                        val content: BaseContent? = this@LibraryFragment.mBookmarksAdapter?.items?.get(metaPosition)
                        if (content is BaseReaderPage) {
                            val editionGuid = (content as BaseReaderPage).editionGuid
                            ReaderManagerInstance.getInstance()?.contentManager?.getEdition(editionGuid, BookmarkEditionListener(this, content as BaseReaderPage))
                        }
                    }
                }catch (t: Throwable){
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                }
            },
                {},
                { //share the page
                    try {
                        if (it is BaseReaderPage) {
                            val sharingManager =
                                ReaderManagerInstance.getInstance().sharingManager
                            if (sharingManager is NewsstandSharingManager) {
                                activity?.also { activity ->
                                    ReaderManagerInstance.getInstance()?.contentManager?.getEdition(
                                        it.editionGuid,
                                        object : IContentListener<PageCollection?> {
                                            override fun deliverContent(content: PageCollection?) {
                                                try {
                                                    // Sharing needs a ReaderEdition for its names. The
                                                    // page's editionGuid is read again and null-checked
                                                    // because sharePage takes it as a non-null argument.
                                                    if (content is ReaderEdition) {
                                                        val editionGuid = it.editionGuid
                                                        if (editionGuid != null) {
                                                            sharingManager.sharePage(
                                                                activity,
                                                                it,
                                                                content.publicationName,
                                                                editionGuid,
                                                                content.displayName
                                                            )
                                                        }
                                                    }
                                                }catch (t: Throwable){
                                                    NewsstandManager.reportError(
                                                        ContentException(
                                                            ContentException.Reason.EXCEPTION,
                                                            TAG
                                                        ).apply { setInternalException(t) }
                                                    )
                                                }
                                            }

                                            // Lookup failures are forwarded as they are. Reporting
                                            // is wrapped again so that an error raised by
                                            // reportError itself is also reported.
                                            override fun failed(error: ContentException) {
                                                try {
                                                    NewsstandManager.reportError(error)
                                                }catch (t: Throwable){
                                                    NewsstandManager.reportError(
                                                        ContentException(
                                                            ContentException.Reason.EXCEPTION,
                                                            TAG,
                                                            t
                                                        )
                                                    )
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    }catch (t: Throwable){
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                    }
                }
            )
            mBookmarksAdapter?.setDateFormats(getString(R.string.ps_dateFormat_bookmarks_input),
                getString(R.string.ps_dateFormat_bookmarks_inputSecond),
                getString(R.string.ps_dateFormat_bookmarks_output))
            // A title prefix from resources is given to the adapter for the bookmark rows.
            mBookmarksAdapter?.mTitlePrefix = getString(R.string.ps_prefixes_library_page)
            mBookmarksContainer?.post {
                mBookmarksContainer?.mRecyclerView?.adapter = mBookmarksAdapter
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    protected open var mBookmarksContainer: PSTitledContentRecycler? = null

    protected open var mDownloadsAdapter: DownloadsAdapter? = null

    protected open fun setupDownloads(rootView: View?) {
        mDownloadsContainer = rootView?.findViewById(R.id.ps_library_downloadsContainer)
    }

    protected open fun setupBookmarks(rootView: View?) {
        mBookmarksContainer = rootView?.findViewById(R.id.ps_library_bookmarksContainer)
    }

    /**
     * Does nothing until both the downloads container and the publications map are set. A null or
     * empty result list clears the adapter with an empty list.
     */
    protected open fun loadDownloads() {
        try {
            if(mDownloadsContainer != null && mPublicationsMap != null)
                ReaderManagerInstance.getInstance().contentManager?.getEditionListFromDb(true, object : IContentListListener<List<PageCollection?>?>{
                    override fun deliverContent(content: List<PageCollection?>?) {
                        try {
                            mDownloadsAdapter?.mPublicationsMap = mPublicationsMap
                            if(content != null && !content.isEmpty()){
                                // getSortedDownloadsList returns null if it caught an error, and
                                // that null is passed to setItems.
                                mDownloadsAdapter?.setItems(getSortedDownloadsList(content))
                            }else{
                                mDownloadsAdapter?.setItems(ArrayList<ReaderEdition>())
                            }
                            // The refresh is posted to the container so that notifyDataSetChanged
                            // runs on the UI thread.
                            mDownloadsContainer?.post {
                                mDownloadsAdapter?.notifyDataSetChanged()
                            }
                        }catch (t: Throwable){
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                        }
                    }

                    override fun failed(error: ContentException) {
                        NewsstandManager.reportError(error)
                    }

                })
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    /**
     * Keeps only ReaderEdition entries, dropping nulls and other PageCollection types. For
     * example, [edition A, null, non-edition B] becomes [A]. The result is sorted only for DATE or
     * DATE_ASC and only when it holds at least two editions.
     */
    protected fun getSortedDownloadsList(pageCollections: List<PageCollection?>): List<ReaderEdition>? {
        try {
            val editionCollections = ArrayList<ReaderEdition>()
            for (item in pageCollections) {
                if (item is ReaderEdition) {
                    editionCollections.add(item)
                }
            }
            editionCollections.trimToSize()
            if (mSortOrder == SORTORDER.DATE) {
                if (editionCollections.size > 1) {
                    editionCollections.sortWith(SortByDateDescending())
                }
            } else if (mSortOrder == SORTORDER.DATE_ASC) {
                if (editionCollections.size > 1) {
                    editionCollections.sortWith(SortByDateAscending())
                }
            }
            return editionCollections
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
        return null
    }

    /**
     * Loading happens in two asynchronous steps. First all bookmarks are fetched, then their
     * edition GUIDs are collected and used to query editions from the database. The bookmark list
     * is passed along to EditionListForBookmarks together with that query.
     */
    protected open fun loadBookmarks() {
        try {
            if(mBookmarksContainer != null && mPublicationsMap != null) {
                mBookmarksAdapter?.mPublicationsMap = mPublicationsMap
                ReaderManagerInstance.getInstance().bookmarkManager?.getAllBookmarks(object :
                    IContentListListener<List<BaseReaderPage?>?> {
                    override fun failed(error: ContentException) {
                        Log.e("javaClass", "Failed to get bookmarks")
                        NewsstandManager.reportError(error)
                    }

                    override fun deliverContent(content: List<BaseReaderPage?>?) {
                        // editionGuids is null exactly when content is null. This is why the
                        // non-null assertion below is only reached for a non-null list.
                        val editionGuids: ArrayList<String>? =
                            if (content != null) ArrayList<String>() else null
                        try {
                            if (content != null) {
                                // One GUID is added for each bookmark that has one, so two
                                // bookmarks on the same edition add that GUID twice. A null
                                // content list sends a null GUID list to the query.
                                for (item in content) {
                                    val guid: String? = item?.editionGuid
                                    if (guid != null) {
                                        editionGuids!!.add(guid)
                                    }
                                }
                            }
                            ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(
                                editionGuids, EditionListForBookmarks(this@LibraryFragment, content)
                            )
                        }catch (t: Throwable){
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
                        }
                    }
                })
            }
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    /**
     * Sets the bookmark items and the shared mEditionMap. It then reassigns the adapter to the
     * recycler on the UI thread instead of calling notifyDataSetChanged.
     */
    protected open fun updateBookmarks(bookmarks: List<BaseReaderPage?>?) {
        try {
            //load up adapter
            mBookmarksAdapter?.setItems(bookmarks)
            mBookmarksAdapter?.mEditionMap = mEditionMap
            mBookmarksContainer?.post(Runnable { mBookmarksContainer?.mRecyclerView?.adapter = mBookmarksAdapter })
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    /**
     * The publications map is keyed by String and stays null until loadPublicationGroups runs.
     * Both loaders skip their work while it is null.
     */
    protected open var mPublicationsMap: Map<String, ReaderEdition>? = null
    protected open var mEditionMap: HashMap<String,PageCollection>? = null
    /**
     * Stores the map and schedules both reloads. Passing null makes every later reload return
     * without loading.
     */
    open fun loadPublicationGroups(publicationGroups: HashMap<String, ReaderEdition>?) {
        try {
            mPublicationsMap = publicationGroups
            postBookmarksUpdate()
            postDownloadsUpdate()
        }catch (t: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(t) })
        }
    }

    companion object {
        /**
         * TAG is the simple class name, and it is passed to every ContentException reported by
         * this fragment.
         */
        val TAG = LibraryFragment::class.java.getSimpleName()
    }
}
