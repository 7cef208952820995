/*
 * Shows the user's bookmarked template pages in a swipeable pager and keeps the pager, the current
 * page and the shared action bus in step. On first setup it registers an action observer and a
 * page-change listener, then asks the bookmark manager for every bookmarked template page. The
 * delivered list becomes mPages, and loadContent rebuilds the adapter on the UI thread and
 * restores the remembered page. Page selections update mCurrentPage and broadcast a PAGE_CHANGED
 * action, while bookmark-removal actions prune mPages and rebuild. The observer is disabled on
 * pause, re-enabled on resume and removed on destroy.
 */
package com.sollario.timessdk.ui.fragment.reader.bookmark

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.action.ReaderActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.reader.PSReaderPager
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.ui.adapter.pages.SdkPublishedTemplatesPagesAdapter
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.NetworkUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Open base fragment whose hooks (adapter factory, action handling, loading indicator, post-load
 * callback) are all open so subclasses can replace individual steps without redoing the lifecycle
 * wiring.
 */
open class BookmarkReader : BaseFragment() {

    /**
     * Rebuilt from scratch by every loadContent call, so it must not be cached elsewhere across
     * reloads.
     */
    protected open var mAdapter: SdkTemplatesPagesAdapter? = null
    protected open var mPager: PSReaderPager? = null
    protected open var mProgressBar: ProgressBar? = null
    //used to maintain state if user changes orientation while viewing a page
    protected open var mSelectedBookmarkId: String? = null

    /**
     * Backing list for the pager; replaced on each delivery from the bookmark manager and shrunk
     * in place by actionHandler when a bookmark is removed, so indices into it change after
     * removals.
     */
    protected open var mPages: MutableList<BaseReaderPage>? = null

    /**
     * When false, removal actions leave mPages and the pager untouched; the removed page stays
     * visible until the list is fetched again.
     */
    protected open var removeBookmarkedWhileReading = true

    /**
     * Passed to every adapter built by getPagesAdapter and read by sharePageAction for the edition
     * guid.
     */
    open var mDelegate: IContentDelegate? = null

    /**
     * Written by onPageSelected, loadContent and actionHandler; read when stamping parameters onto
     * outgoing actions, so it must point at the page the pager shows.
     */
    protected open var mCurrentPage: TemplatePage? = null
    /**
     * Kept as a field because the same instance must be handed to addObserver, enableObserver,
     * disableObserver and removeObserver.
     */
    protected open var mActionListener: IActionListener? = null

    override fun getLayout(): Int {
        return R.layout.fragment_template_bookmark
    }

    /**
     * A failed transition inflation is reported and the fragment is still created, just without
     * the slide-in animation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.slide_in)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    /**
     * The "currentpageid" argument seeds mSelectedBookmarkId, which loadContent uses to choose the
     * starting page; absent arguments leave it null and the reader opens on the first page.
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        args?.let {
            try {
                mSelectedBookmarkId = args.getString("currentpageid", null)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
            }
        }
    }

    /**
     * Called for each action this reader sends (directly and through the listener's addParams),
     * marking it as coming from an active bookmarked page and adding the current page number,
     * which is null when no page is current.
     */
    protected open fun addParamsToAction(action: Action?) {
        action?.let {
            try {
                it.addParam(Action.ActionParam.IS_BOOKMARKED_STATE, PSConfigItemState.ITEM_STATE.ACTIVE)
                it.addParam(Action.ActionParam.IS_BOOKMARKED, true)
                it.addParam(Action.ActionParam.PAGE_NUM, mCurrentPage?.pageNum)
                // The map is read after the params above were added, so it also holds those
                // entries.
                val params: HashMap<Action.ActionParam, Any>? =
                    action.params
                if (params != null) {
                    // Only an action whose CUSTOM_VIEW is exactly "clickedImage" gets PAGE_GUID,
                    // set to the first article's guid of the current page.
                    if (params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                        val objReference: Any? = params[Action.ActionParam.CUSTOM_VIEW]
                        if (objReference is String && !TextUtils.isEmpty(objReference) &&
                            "clickedImage" == objReference
                        ) {
                            it.addParam(
                                Action.ActionParam.PAGE_GUID,
                                mCurrentPage?.articles?.get(0)?.articleGuid
                            )
                        }
                    }
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
            }
        }
    }

    /**
     * Reacts only to BOOKMARK_REMOVED and REMOVE_BOOKMARK actions that carry params, and returns
     * false on every path, including after handling one.
     */
    protected open fun actionHandler(action: Action?): Boolean {
        try {
            if (action == null) return false
            val actionName: Action.ActionName? = action.getName()

            if ((actionName == Action.ActionName.BOOKMARK_REMOVED || actionName == Action.ActionName.REMOVE_BOOKMARK)) {
                val params: HashMap<Action.ActionParam, Any>? = action.getParams()
                var pageId: String? = null
                if (params != null) {
                    if (params.containsKey(Action.ActionParam.PAGE_GUID)) {
                        // A missing or non-String PAGE_GUID leaves pageId null.
                        pageId = params[Action.ActionParam.PAGE_GUID] as? String
                    }
                    if (removeBookmarkedWhileReading) {
                        val pageExistsInStream: BaseReaderPage? =
                            mPages?.firstOrNull { it.getPageId() == pageId }
                        if (pageExistsInStream != null) {
                            val pageIndex: Int = mPages?.indexOf(pageExistsInStream) ?: -1
                            if (pageIndex >= 0) {
                                mPages?.removeAt(pageIndex)
                            }
                            // if user is on index 5, upon making a change to the stream, the user will land on index 5 again, if it exists
                            // if it does not exist will show the content for pageIndex - 1 until changed
                            if (mPages.isNullOrEmpty()) {
                                // Removing the last bookmark closes the reader through the
                                // activity's back handling and skips the rebuild.
                                getActivity()?.onBackPressed()
                                return false
                            } else if (pageExistsInStream.getId() == getCurrentPage()?.getId()) {
                                // Example: with pages [A,B,C,D] and C current at index 2, removing
                                // C leaves [A,B,D]; min(2, 2) is 2, so D becomes current and its
                                // pageId is remembered for the rebuild.
                                mCurrentPage = (mPages?.get(max(min(pageIndex, mPages?.lastIndex ?: 0), 0)) as TemplatePage?)
                                mSelectedBookmarkId = mCurrentPage?.pageId
                            }
                            // Runs whenever a page was found, even if it was not the current one,
                            // so the adapter is rebuilt for every removal.
                            loadContent()
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
        return false
    }

    /**
     * Builds a PAGE_CHANGED action from the shared params plus publication guid, first article
     * guid as BOOKMARK, and the pager position, then sends it through the SDK action manager.
     */
    protected open fun notifyPageChange(position: Int) {
        try {
            val action: Action =
                Action(
                    Action.ActionName.PAGE_CHANGED,
                    this@BookmarkReader::class.java.simpleName
                )
            addParamsToAction(action)
            action.addParam(Action.ActionParam.PUBLICATION_GUID, mCurrentPage?.pubGuid)
            action.addParam(
                Action.ActionParam.BOOKMARK,
                mCurrentPage?.articles?.get(0)?.articleGuid
            )
            // Position is the pager index, which after removals differs from the page number added
            // by addParamsToAction.
            action.addParam(Action.ActionParam.PAGE_INDEX, Integer.valueOf(position))
            SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()
                ?.notify(action)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    /**
     * If either view id is missing from the layout the field stays null and later safe calls on it
     * do nothing.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        root?.let {
            try {
                mPager = it.findViewById(R.id.readerPager)
                mProgressBar = it.findViewById(R.id.progress_bar)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
            }
        }
    }

    /**
     * mIsFirstLoad makes the observer registration, pager listener and first load happen once per
     * fragment instance, even if setupComponents runs again when the view is recreated.
     */
    override fun setupComponents() {
        super.setupComponents()
        try {
            if (mIsFirstLoad) {
                mIsFirstLoad = false

                // Forwards bus callbacks to the open methods so subclass overrides of
                // actionHandler and addParamsToAction take effect.
                mActionListener =
                    object : ReaderActionListener() {
                        override fun handleAction(action: Action): Boolean {
                            return this@BookmarkReader.actionHandler(action)
                        }

                        override fun addParams(action: Action) {
                            this@BookmarkReader.addParamsToAction(action)
                        }
                    }
                SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()
                    ?.addObserver(mActionListener)
                mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        try {
                            // Every entry of mPages must be a TemplatePage; any other type throws
                            // here, the error is reported and mCurrentPage keeps its old value.
                            mCurrentPage = mPages?.get(position) as TemplatePage?
                            notifyPageChange(position)
                        } catch (t: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
                // Started last so the observer and the pager listener already exist when
                // loadContent sets the pager's current item.
                loadContentFromDb()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    /**
     * Remembers the visible page so a later rebuild reopens it; with no current page the earlier
     * selection is kept. The observer is disabled so removal actions are not handled while paused.
     */
    override fun onPause() {
        super.onPause()
        try {
            mSelectedBookmarkId = mCurrentPage?.id ?: mSelectedBookmarkId
            SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()
                ?.disableObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()
                ?.enableObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    /**
     * Broadcasts a custom "bookmarksDismissed" action before the observer is removed, then lets
     * the base class finish destruction last.
     */
    override fun onDestroy() {
        try {
            val action: Action = Action(
                Action.ActionName.CUSTOM_ACTION,
                this@BookmarkReader::class.java.simpleName.toString()
            )
            action.addParam(
                Action.ActionParam.CUSTOM_ACTION_NAME,
                "bookmarksDismissed"
            )
            SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()
                ?.notify(action)
            SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()
                ?.removeObserver(mActionListener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
        super.onDestroy()
    }

    /**
     * Shows the indicator, then asks for pages restricted to the "template" page type and to
     * bookmarked items; results arrive through the listener.
     */
    protected open fun loadContentFromDb() {
        try {
            showLoading()
            val options: ContentOptions = ContentOptions()
            options.pageType = "template"
            options.bookmarked = true
            ReaderManagerInstance.getInstance().getBookmarkManager()
                ?.getAllBookmarks(options,
                    object : IContentManager.IContentListListener<List<BaseReaderPage>?> {
                        override fun failed(ex: ContentException) {
                            ReaderManager.reportError(ex)
                            // On failure mPages keeps its previous value and the pager is not
                            // rebuilt.
                            hideLoading()
                        }

                        override fun deliverContent(content: List<BaseReaderPage>?) {
                            try {
                                // The cast keeps the same list instance; that instance is what
                                // actionHandler later removes entries from.
                                mPages = content as MutableList<BaseReaderPage>?
                                loadContent()
                            } catch (t: Throwable) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                                    this@BookmarkReader::class.java.simpleName, t))
                            }
                        }
                    })
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    /**
     * Override point for the adapter type; a new adapter on the child fragment manager is created
     * for each rebuild.
     */
    protected open fun getPagesAdapter(): SdkPublishedTemplatesPagesAdapter {
        return SdkPublishedTemplatesPagesAdapter(childFragmentManager, mDelegate)
    }

    /**
     * Posted to the UI thread because it can be called from the bookmark listener callback, which
     * may arrive on another thread.
     */
    protected open fun loadContent() {
        PSThreadManager.getInstance()
            .submitOnUiThread(Runnable {
                try {
                    hideLoading()
                    // With no list the indicator is still hidden but the pager keeps its old
                    // adapter.
                    if (mPages == null) {
                        return@Runnable
                    }

                    mAdapter = getPagesAdapter()
                    mAdapter?.contents = PageGroups(mPages)
                    mPager?.adapter = mAdapter

                    // Example: pages [A,B,C] with B selected gives index 1; setting currentItem
                    // fires onPageSelected, which sets the current page and notifies. An id not in
                    // the list falls back to the first page.
                    if (mSelectedBookmarkId != null && mPages != null && !mPages!!.isEmpty()) {
                        val indexPage: Int =
                            if (mPages != null) mPages!!.indexOfFirst { it.getId() == mSelectedBookmarkId }
                            else -1

                        if (indexPage != -1) {
                            mPager?.currentItem = indexPage
                            // selecting index 0 doesn't trigger onPageSelected, so the current page is set here
                            if (indexPage == 0) {
                                mCurrentPage = if (mPages != null) mPages!![0] as? TemplatePage
                                else null
                                notifyPageChange(0)
                            }
                        } else {
                            mCurrentPage = if (mPages != null) mPages!![0] as? TemplatePage
                                    else null
                            notifyPageChange(0)
                        }
                    } else {
                        // getOrNull covers an empty list: mCurrentPage becomes null and a
                        // PAGE_CHANGED action for position 0 is still sent.
                        mCurrentPage = if (mPages != null) mPages!!.getOrNull(0) as? TemplatePage
                                else null
                        notifyPageChange(0)
                    }
                    // Called after every successful rebuild, including those triggered by bookmark
                    // removal.
                    loadedContent()
                } catch (t: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this@BookmarkReader::class.java.simpleName, t))
                }
            })
    }

    protected open fun loadedContent() {
        // Optional callback
    }

    /**
     * Read by actionHandler to decide whether the removed page was the one on screen.
     */
    fun getCurrentPage(): TemplatePage? {
        return mCurrentPage
    }

    /**
     * Matches by getId; a null, empty or unknown id, or no loaded pages, leaves the pager where it
     * is. Moving the pager fires onPageSelected, which updates the current page.
     */
    fun goToPage(pageId: String?) {
        try {
            if (pageId != null && !TextUtils.isEmpty(pageId) && mPages != null && !mPages.isNullOrEmpty()) {
                val position =
                    mPages?.indexOfFirst { it.getId() == pageId } ?: -1
                if (position != -1) {
                    mPager?.currentItem = position
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    /**
     * The change is posted to the view so it can be requested from any thread; the visibility
     * check is done before the post runs, so two quick calls can both post.
     */
    protected open fun showLoading() {
        try {
            if (mProgressBar != null && mProgressBar?.visibility != View.VISIBLE) {
                mProgressBar?.post(Runnable {
                    mProgressBar?.visibility = View.VISIBLE
                })
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    protected open fun hideLoading() {
        try {
            if (mProgressBar != null && mProgressBar?.visibility != View.GONE) {
                mProgressBar?.post(Runnable {
                    mProgressBar?.visibility = View.GONE
                })
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }

    /**
     * Shares only when the visible pager fragment is a TemplatePageFragment and the current page's
     * original template is "templateArticle", using the first full article of that page.
     */
    fun sharePageAction(action: Action?) {
        try {
            val currentFragment: Fragment? =
                mAdapter?.getExistingFragment(mPager?.currentItem ?: 0)
            if (currentFragment is TemplatePageFragment && mCurrentPage?.getOriginalTemplateName() == "templateArticle") {
                val article: TemplateArticle? = mCurrentPage?.getFullArticles()?.get(0)

                if (article != null) {
                    val low: Boolean =
                        SdkManagerInstance.getInstance()
                            ?.shouldUseLowResImages(mCurrentPage?.getEditionGuid()) ?: false
                    // Link choice in order: the article uniqueId when logged in and connected,
                    // else its shareLink, else the default template string with the article id
                    // substituted.
                    var link = ""
                    if (ReaderManagerInstance.getInstance().getSecurityManager()
                            .isLoggedIn() && NetworkUtils.isConnected(getContext())
                    ) {
                        link = article.uniqueId
                    } else if (!TextUtils.isEmpty(article.shareLink)) {
                        link = article.shareLink
                    } else {
                        link = getString(R.string.defaults_sharing_articleLink).replace(
                            "{{{articleId}}}",
                            article.uniqueId
                        )
                    }
                    // The headline has "<br />" removed for the share title and the body text is
                    // empty.
                    ReaderManagerInstance.getInstance().getSharingManager()
                        .share(
                            getActivity(), article.headline?.replace("<br />", ""),
                            "", link,
                            getShareableImage(
                                article,
                                SdkManagerInstance.getInstance()?.checkAsset(
                                    low,
                                    article.getImages()?.get(0)?.image,
                                    article.getImages()?.get(0)?.imageSmall,
                                    (mDelegate?.getEdition() as TemplateEdition?)?.getEditionGuid()
                                )
                            ), mRootView
                        )
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
    }


    /**
     * Returns a content Uri for a copy of the article's cached image, or null when the image is
     * empty, no matching published edition exists, the target path leaves the cache directory, or
     * any step throws.
     */
    protected open fun getShareableImage(article: TemplateArticle, image: String?): Uri? {
        try {
            if (image != null && !TextUtils.isEmpty(image)) {
                val edition: PublishedEdition =
                    SdkManagerInstance.getInstance()?.getPublishedEditionsManager()
                        ?.getPublishedEditions(editionGuid = article.getEditionGuid())?.getFlattenedList()
                            ?.firstOrNull { it.getEditionGUID() == article.getEditionGuid() }
                                ?: return null
                // The cached file name is the hash of the image string, appended to the edition's
                // persistent directory to form the disk path read below.
                val assetUrlHash =
                    SdkManagerInstance.getInstance()?.getReaderManager()?.getCacheManager()
                        ?.getHashedName(image)
                val path: String? =
                    SdkManagerInstance.getInstance()?.getReaderManager()?.getPathManager()?.getPersistentDirFor(
                        edition.getPublicationGUID(),
                        edition.getEditionGUID(),
                        edition.getPublishedGUID()
                    )
                val localData: ByteArray? =
                    SdkManagerInstance.getInstance()?.getReaderManager()?.getCacheManager()
                        ?.getCachedBytesFromDisk(path + assetUrlHash, true)

                // The copy is named after the article headline inside the app cache directory.
                val cacheDir = File(getContext()?.getCacheDir().toString())
                val localFile =
                    File(getContext()?.getCacheDir().toString() + File.separator + article.getHeadline() + ".png")
                // A headline containing separators such as "../x" can resolve outside the cache
                // directory; comparing canonical paths against the cache dir plus a separator
                // refuses those with null.
                if (!localFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                    return null
                }
                FileOutputStream(localFile).use { fileOutputStream ->
                    fileOutputStream.write(localData)
                    fileOutputStream.flush()
                }

                // The Uri uses the package name as authority and the same file name, so it
                // resolves only through a content provider registered under that authority.
                return Uri.parse("content://" + getContext()?.getPackageName() + "/" + article.getHeadline() + ".png")
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@BookmarkReader::class.java.simpleName, t))
        }
        return null
    }
}
