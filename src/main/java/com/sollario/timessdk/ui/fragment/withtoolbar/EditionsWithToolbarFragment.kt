package com.sollario.timessdk.ui.fragment.withtoolbar

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.LoadingCallback
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.PSNavigationBar
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity
import com.sollario.timessdk.ui.widget.TemplateFontAdjusterView
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.Listeners

/**
 * An edition reader under a header and a footer bar. The arguments may ask for an edition
 * (arg_edition_id) and a page (arg_page_num, else arg_page_id); loadContent picks the edition and
 * loadContent(edition, options, listener) puts a template reader of it in readerFragmentTarget.
 * Subclasses say where the editions come from and which edition and my-content browsers they use.
 * Listens to the action bus while resumed; the header bar's items send their actions on it. It is the
 * reader's content delegate: the edition shown (mCurrentEdition), its published edition, the app's short code.
 */
open class EditionsWithToolbarFragment : BaseFragment(), IActionListener, IContentDelegate {
    protected var shouldShowCloseOnEditionsBrowser = true
    protected var hideFooterOnSetup = true
    protected var mRequestedEditionGuid: String? = null
    protected var mRequestedPnum = -1
    protected var mRequestedArticleGuid: String? = null
    protected var mPostLoadPageNum: Int? = null
    protected var mPostLoadArticleId: String? = null
    protected var mPostLoadPageSectionId: String? = null
    protected var mCurrentEdition: ReaderEdition? = null
    protected var mReaderFragment: TemplateReader? = null
    protected var mHeaderNavBar: PSNavigationBar? = null
    protected var mFooterNavBar: PSNavigationBar? = null
    protected var mInitialContentOptions = ContentOptions()
    protected var mContentLoadCallback: LoadingCallback = object : LoadingCallback {
        override fun loaded(success: Boolean?) {}
        override fun failed(exception: ContentException?) {}
    }
    protected val readerFragmentTarget = R.id.reader_fragment_target
    protected val configSettings: PSConfigGenericReaderSettings? =
        ReaderManagerInstance.getInstance()?.configManager?.config?.reader?.settings
    protected val mUiHandler: Handler get() = mUIHandler
    protected val sdkManager: SdkManager? get() = SdkManagerInstance.getInstance()

    override fun getLayout(): Int = R.layout.timessdk_fragment_editions_with_toolbar

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        if (args != null) {
            mRequestedEditionGuid = args.getString("arg_edition_id")
            mRequestedPnum = args.getInt("arg_page_num", -1)
            mRequestedArticleGuid = args.getString("arg_page_id")
        }
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        mHeaderNavBar = rootView?.findViewById(R.id.navigationBar)
        mFooterNavBar = rootView?.findViewById(R.id.footerNavigationBar)
        setupToolbar()
    }

    override fun setupComponents() {
        super.setupComponents()
        loadContent()
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        ReaderManagerInstance.getInstance().actionManager.addObserver(this)
    }

    override fun onPause() {
        super.onPause()
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(this)
    }

    /**
     * The header bar's actions that the reader leaves to its host (the reader shares its page itself): the text
     * size slider, a bookmark of the page on screen, the bookmarks reader.
     */
    override fun handleAction(action: Action?): Boolean {
        if (!usable()) return false
        when (action?.name) {
            Action.ActionName.FONT_ADJUSTER ->
                AlertDialog.Builder(requireContext()).setView(TemplateFontAdjusterView(requireContext())).setPositiveButton(android.R.string.ok, null).show()
            Action.ActionName.ADD_BOOKMARK -> mReaderFragment?.getCurrentPage()?.let {
                ReaderManagerInstance.getInstance().bookmarkManager.addBookmark(it, mReaderFragment?.getPageCollection(), true, null)
            }
            Action.ActionName.OPEN_CUSTOM_VIEW -> if (action.params[Action.ActionParam.CUSTOM_VIEW] == "Bookmarks") {
                startActivity(Intent(requireContext(), BookmarkedEditionReaderActivity::class.java))
            }
            else -> return false
        }
        return true
    }

    /** Picks the edition to show; the subclass knows where editions come from. */
    open fun loadContent() {
    }

    /**
     * Shows the edition in a template reader (options.fragmentClass, else the one the arguments name in
     * arg_fragment_class, else TemplateReader) placed in options.layoutId, at the page the options ask for.
     */
    protected open fun loadContent(edition: PageCollection?, options: ContentOptions, listener: ReaderLoadListener) {
        val bundle = Bundle()
        options.pageNum?.let { bundle.putInt("arg_page_num", it) }
        options.pageId?.let { bundle.putString("arg_page_id", it) }
        ReaderManagerInstance.getInstance().courierManager.passObjectViaBundle(bundle, edition, "edition")
        val named = options.fragmentClass?.takeIf { TemplateReader::class.java.isAssignableFrom(it) }?.name ?: arguments?.getString("arg_fragment_class")
        val reader = named?.let { childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, it) as? TemplateReader } ?: TemplateReader()
        reader.arguments = bundle
        reader.mDelegate = this
        mReaderFragment = reader
        childFragmentManager.beginTransaction().replace(options.layoutId, reader).commit()
        onContentLoaded()
        listener.loaded()
    }

    /** The reader has its edition: the bars show again once the subclass's own handling (a loading screen) is done. */
    protected open fun onContentLoaded() {
        mUiHandler.post { resetToolbars() }
    }

    /** Opens the edition at the page; the edition already shown stays as it is. */
    open fun shouldLoadEdition(edition: IBrowsable?, pullout: TemplatePullout?, pnum: Int, forceLoad: Boolean = false) {
    }

    /** Opens the edition an action picked, at its pullout's section when one is given. */
    protected open fun loadEdition(edition: IBrowsable?, pullout: TemplatePullout?) {
        shouldLoadEdition(edition, pullout, -1)
    }

    protected open fun setupToolbar() {
        mHeaderNavBar?.takeIf { it.childCount == 0 }?.let { addToolbarItems(it) }
        mHeaderNavBar?.setLoaded(true)
        setupFooter()
    }

    /** The header bar's items: text size, bookmark, share and bookmarks, each sending its action on the action bus. */
    protected open fun addToolbarItems(bar: PSNavigationBar) {
        addToolbarItem(bar, R.string.toolbar_textSize) { Action(Action.ActionName.FONT_ADJUSTER, javaClass.simpleName) }
        addToolbarItem(bar, R.string.bookmark) { Action(Action.ActionName.ADD_BOOKMARK, javaClass.simpleName) }
        addToolbarItem(bar, R.string.toolbar_share) { Action(Action.ActionName.SHARE_PAGE, javaClass.simpleName) }
        addToolbarItem(bar, R.string.ps_library_bookmarks) {
            Action(Action.ActionName.OPEN_CUSTOM_VIEW, javaClass.simpleName).apply { addParam(Action.ActionParam.CUSTOM_VIEW, "Bookmarks") }
        }
    }

    private fun addToolbarItem(bar: PSNavigationBar, title: Int, action: () -> Action) {
        val item = TextView(bar.context)
        item.text = getString(title)
        item.gravity = Gravity.CENTER
        item.setOnClickListener { ReaderManagerInstance.getInstance().actionManager.notify(action()) }
        bar.addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
    }

    /** Draws the footer bar from its config; hides it when hideFooterOnSetup. */
    protected open fun setupFooter() {
        mFooterNavBar?.applyConfig(getConfigFooterNavBar())
        mFooterNavBar?.setLoaded(true)
        if (hideFooterOnSetup) hideFooterNavBar(false)
    }

    protected open fun getConfigFooterNavBar(): IConfigNavigationBar? = null

    protected open fun resetToolbars() {
        showNavBar()
    }

    protected open fun showNavBar() {
        show(mHeaderNavBar)
    }

    protected open fun hideNavBar(animate: Boolean) {
        hide(mHeaderNavBar, animate)
    }

    protected open fun showFooterNavBar() {
        show(mFooterNavBar)
    }

    protected open fun hideFooterNavBar(animate: Boolean) {
        hide(mFooterNavBar, animate)
    }

    /** Shows the bar, stopping a hide still animating (its end action would hide it again). */
    private fun show(bar: View?) {
        bar?.animate()?.cancel()
        bar?.alpha = 1f
        bar?.visibility = View.VISIBLE
    }

    private fun hide(bar: View?, animate: Boolean) {
        if (bar == null) return
        if (animate) {
            bar.animate().alpha(0f).withEndAction { bar.visibility = View.GONE; bar.alpha = 1f }
        } else {
            bar.visibility = View.GONE
        }
    }

    protected open fun showErrorMessage(title: String, message: String) {
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun getIndexForPageId(pageId: String?): Int = mCurrentEdition?.pages?.indexOfFirst { it.id == pageId } ?: -1

    override fun getHeaderToolbarHeight(templatePage: TemplatePage?): Int = mHeaderNavBar?.height ?: 0

    override fun getFooterToolbarHeight(templatePage: TemplatePage?): Int = mFooterNavBar?.height ?: 0

    override fun getTopPadding(templatePage: TemplatePage?): Int? = null

    override fun getBottomPadding(templatePage: TemplatePage?): Int? = null

    override fun getEdition(editionGuid: String?): PageCollection? = mCurrentEdition

    override fun getPublishedEdition(editionGuid: String?): PublishedEdition? {
        val guid = editionGuid ?: mCurrentEdition?.editionGuid
        return sdkManager?.publishedEditionsManager?.getPublishedEditions(null, guid)?.flattenedList?.firstOrNull { it.editionGUID == guid }
    }

    /** The section the page on screen is in: the last one starting at or before it. */
    override fun getCurrentSection(): TemplateSection? {
        val index = getIndexForPageId(mReaderFragment?.getCurrentPage()?.id)
        return mCurrentEdition?.sections?.lastOrNull { it.pageIndex <= index }
    }

    override fun getSubscriptionUrl(): String? = sdkManager?.configModel?.subscriptionsConfig?.loginpage?.subscribeurl

    override fun getImageGalleryIcon(): String? = null

    override fun getVideoGalleryIcon(): String? = null

    override fun getShortCode(): String? = sdkManager?.configModel?.app?.shortName

    protected open fun getMyContentBrowserFragment(): MyContentBrowserFragment = MyContentBrowserFragment()

    protected open fun getEditionBrowserFragment(): EditionsBrowserFragment = EditionsBrowserFragment()

    /** The editions the editions browser offers. */
    protected open fun getEditionsForBrowser(listener: Listeners.SimpleResult<List<IBrowsable>?>) {
        listener.result(null)
    }
}
