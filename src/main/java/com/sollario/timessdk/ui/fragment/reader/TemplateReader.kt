/*
 * Shows a template edition's stored pages in a ViewPager. The page collection and the requested
 * page id or number come from the arguments. loadContent then reads the stored edition by GUID and
 * hands it to showPages. showPages loads template HTML from disk, fills the adapter and opens the
 * requested page. Each page selection updates mCurrentPage and posts PAGE_CHANGED. Between
 * post-resume and pause, the fragment observes the action bus and publishes its edition in
 * PSDataHolder.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSDataHolder
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment
import com.sollario.timessdk.util.IContentDelegate
import java.io.File

/**
 * Reader of a template edition: its stored pages in a pager, one template page fragment each.
 * The edition comes in the arguments (courier) or from the host; arg_page_id / arg_page_num pick
 * the page to open. Listens to the action bus while resumed: SHARE_PAGE shares the page on screen.
 */
open class TemplateReader : BaseFragment(), IActionListener {
    /**
     * Must be set before setupViews, because createPagesAdapter hands the current value to the
     * adapter.
     */
    open var mDelegate: IContentDelegate? = null
    open var mPageCollection: PageCollection? = null
    protected open var mCurrentPage: BaseReaderPage? = null
    open var mPostLoadPageSectionId: String? = null
    /**
     * The requested page id, matched against both id and pageId.
     */
    protected open var mRequestedPageId: String? = null
    /**
     * -1 means no page number was requested.
     */
    protected open var mRequestedPageNum: Int = -1
    protected lateinit var mPagesAdapter: PagesAdapter
    protected lateinit var mViewPager: ViewPager

    override fun getLayout(): Int = R.layout.timessdk_fragment_template_reader

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        if (args != null) {
            (ReaderManagerInstance.getInstance()?.courierManager?.obtainObjectFromBundle(args) as? PageCollection)?.let {
                mPageCollection = it
            }
            mRequestedPageId = args.getString("arg_page_id")
            mRequestedPageNum = args.getInt("arg_page_num", -1)
        }
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        mViewPager = rootView!!.findViewById<ViewPager>(R.id.readerPager)!!
        mPagesAdapter = createPagesAdapter()
        mViewPager.adapter = mPagesAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageChanged(position, true)
            }
        })
    }

    override fun setupComponents() {
        super.setupComponents()
        loadContent()
    }

    /**
     * Subclasses override this to use their own adapter, such as the published one.
     */
    protected open fun createPagesAdapter(): PagesAdapter = SdkTemplatesPagesAdapter(childFragmentManager, mDelegate)

    protected open fun createPageBrowserFragment(): TemplatePageBrowserFragment = TemplatePageBrowserFragment()

    /** Options of the stored edition's lookup. */
    protected open fun addExtraContentOptions(original: ContentOptions?) {
        // Does nothing when given null.
        original?.pageType = "template"
    }

    /** Reads the stored edition with its pages and shows them. */
    open fun loadContent() {
        // Prefers editionGuid over id. Without either, nothing loads and no error is reported.
        val editionGuid = mPageCollection?.editionGuid ?: mPageCollection?.id ?: return
        val options = ContentOptions()
        addExtraContentOptions(options)
        ReaderManagerInstance.getInstance().contentManager.getEdition(editionGuid, options,
            object : IContentManager.IContentListener<PageCollection> {
                override fun deliverContent(content: PageCollection?) {
                    // Results that arrive when the fragment is no longer usable, or with null
                    // content, are dropped.
                    if (content != null && usable()) showPages(content)
                }

                override fun failed(exception: ContentException?) {
                    // A failure without an exception is ignored.
                    exception?.let { onContentException(it) }
                }
            })
    }

    protected open fun showPages(edition: PageCollection) {
        mPageCollection = edition
        // Shared under arg_edition so other components can read the edition now on screen.
        PSDataHolder.getInstance().setData("arg_edition", edition)
        val pages = edition.pages ?: ArrayList()
        for (page in pages) {
            // A template page's HTML is the template file the download stored
            val path = page.url
            // Only template pages not yet filled, not of type webview, whose url is an existing
            // file. All others keep their content.
            if (page is TemplatePage && page.pageContent == null && page.contentType != "webview" && path != null && File(path).exists()) {
                page.pageContent = ByteContent(path, File(path).readBytes())
            }
        }
        (mPagesAdapter as? SdkTemplatesPagesAdapter)?.contents = PageGroups(pages)
        mPagesAdapter.notifyDataSetChanged()
        // Tries the requested id first, then the requested number, then the first page. For
        // example, with no id and number 5 requested, it opens the page whose pageNum is 5; with
        // nothing found, page 0.
        var index = pages.indexOfFirst { it.id == mRequestedPageId || (mRequestedPageId != null && it.pageId == mRequestedPageId) }
        if (index < 0) index = pages.indexOfFirst { it.pageNum == mRequestedPageNum }
        if (index < 0) index = 0
        if (pages.isNotEmpty()) {
            mViewPager.currentItem = index
            // Called directly, so the opening page becomes current and is announced here as well
            // as through the pager listener.
            onPageChanged(index, true)
        }
        // mIsFirstLoad belongs to BaseFragment. resetFirstLoad sets it back so the next load
        // counts as first again.
        mIsFirstLoad = false
    }

    open fun getPageCollection(): PageCollection? = mPageCollection

    /** The page on screen. */
    open fun getCurrentPage(): BaseReaderPage? = mCurrentPage

    open fun resetFirstLoad() {
        mIsFirstLoad = true
    }

    /** The page at this index is on screen: it becomes the current page and (if asked) is announced. */
    protected open fun onPageChanged(pageIndex: Int, sendAction: Boolean) {
        // An index outside the pages, or a missing collection, leaves no current page.
        mCurrentPage = mPageCollection?.pages?.getOrNull(pageIndex)
        if (sendAction) {
            // The index is always sent; the page only when one exists.
            val action = Action(Action.ActionName.PAGE_CHANGED, javaClass.simpleName)
            action.addParam(Action.ActionParam.PAGE_INDEX, pageIndex)
            mCurrentPage?.let { action.addParam(Action.ActionParam.PAGE, it) }
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        }
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        // Observes the action bus only from post-resume until onPause, so SHARE_PAGE reaches the
        // reader on screen.
        ReaderManagerInstance.getInstance().actionManager.addObserver(this)
        PSDataHolder.getInstance().setData("arg_edition", mPageCollection)
    }

    /** Its edition is the pages' edition only while it is on screen: other readers' pages ask their delegate. */
    override fun onPause() {
        super.onPause()
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
        PSDataHolder.getInstance().setData("arg_edition", null)
    }

    /**
     * Consumes only SHARE_PAGE, and only while usable; it returns false for every other action so
     * others can handle them.
     */
    override fun handleAction(action: Action): Boolean {
        if (action.name == Action.ActionName.SHARE_PAGE && usable()) {
            doSharePage(mCurrentPage)
            return true
        }
        return false
    }

    /** Shares the page: its name, and the link the sharing manager makes for it. */
    protected open fun doSharePage(page: BaseReaderPage?) {
        if (page == null) return
        // The title falls back to the edition's name when the page has none. The image comes from
        // getShareableImage, which is null unless a subclass supplies one.
        ReaderManagerInstance.getInstance().sharingManager.share(activity, page.name ?: mPageCollection?.name, page.name ?: "",
            page.url, getShareableImage(page.id, page.editionGuid, page.thumbnailUrl), mRootView)
    }

    /** The image shared with a page, null when none. */
    protected open fun getShareableImage(cacheName: String?, editionGuid: String?, image: String?): Uri? = null

    /**
     * Reports the error and shows nothing; subclasses override this to react on screen.
     */
    protected open fun onContentException(ce: ContentException) {
        ReaderManager.reportError(ce)
    }
}
