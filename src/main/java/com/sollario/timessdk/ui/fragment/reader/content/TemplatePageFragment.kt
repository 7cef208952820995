/*
 * Renders a template page inside a popup page fragment and hands the result to a child
 * TemplateWebViewFragment. Pages whose content type is "webview" go straight to that child with
 * their URL. Other pages go through loadWebView, then loadArticles, which takes the articles from
 * the page or from the database. Next comes loadTemplate, debounced by 333 ms and then run on a
 * worker thread, which calls renderContents. After a further 333 ms post, renderContents hands off
 * to renderSectionContents or renderArticleContents, whose listener creates the child fragment on
 * the UI thread. Every step rewrites the shared mHtmlTemplate string in place, while
 * mImagesLoading counts outstanding image work and gates the final listener call.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Theme
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSDataHolder
import com.sollario.reader_sdk.component.images.IImageManager
import com.sollario.reader_sdk.component.listener.LoadingCallback
import com.sollario.reader_sdk.component.listener.TemplateGenerationListener
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.SimpleContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticleStub
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.timessdk.ui.viewholder.TemplatePageErrorViewHolder
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Open so subclasses can override the protected hooks for image replacement, gallery icons, image
 * encoding and both render paths. The base versions do no image replacement and return empty
 * icons.
 */
open class TemplatePageFragment : PopupPageFragment() {

    /**
     * Filled in doPostOnCreate from the SDK manager and null before that, so every use goes
     * through safe calls and silently does nothing while unset.
     */
    protected open var mReaderManager: IReaderManager? = null

    /**
     * Set only in loadWebView, and only when the incoming page is a TemplatePage. Every later step
     * reads the page, its articles and its bytes from here.
     */
    protected open var mTemplatePage: TemplatePage? = null
    /**
     * When false, no lead or gallery image is counted or downloaded, and the Articles.Image tokens
     * are left in the template.
     */
    protected open val loadImages: Boolean = true
    /**
     * Count of image work still pending. It is raised just before each replaceImageUrl or download
     * call and lowered when that work delivers or fails. Listeners are notified only once it is
     * back at zero, and renderContents resets it to 0 at the start of each render.
     */
    protected open var mImagesLoading: Int = 0
    /**
     * Working HTML, decoded from the page bytes in the loadTemplate runnable and then rewritten
     * token by token. Each render starts from a fresh decode, because earlier substitutions
     * consume the tokens.
     */
    protected open var mHtmlTemplate: String? = null
    /**
     * Collects one JSON object per delivered article image. It is cleared at the start of every
     * render and inserted under "images" by finishArticleLoading.
     */
    protected open var mImageArray: JSONArray = JSONArray()
    /**
     * Container size that is reset to 0 in setupViews and on orientation change. renderContents
     * reads the width for the multi-column test, and both values are passed to
     * renderSectionContents.
     */
    protected open var mContainerWidth: Int = 0
    protected open var mContainerHeight: Int = 0
    /**
     * Supplies the edition for a guid when the data holder has none, and the page index used in
     * article-selection actions.
     */
    open var mDelegate: IContentDelegate? = null
    /**
     * Text scale written into the {{fontsize}} token, and mapped to a size name by TemplateConsts
     * for {{fontsizename}}.
     */
    protected open var mCurrentTextSize: Float = 1.05f
    /**
     * Decided in renderContents. It picks renderArticleContents when true and
     * renderSectionContents otherwise, and is passed to the web view fragment as
     * "templateIsMulticolumn".
     */
    protected open var isMultiColumn = false
    /**
     * Set true for "webview" pages and recomputed in renderContents from the template marker or a
     * puzzles section page. It controls the headline choice, the injected head CSS and the
     * "templateIsScrolling" argument.
     */
    protected open var isScrolling = false
    /**
     * True when the template text contains the "bylineImageTemplate" marker, recomputed on each
     * render.
     */
    protected open var bylineImageTemplate = false

    /**
     * Articles in page order. The article at list index i fills the template tokens that end in
     * i+1.
     */
    protected open var mArticles: List<TemplateArticle>? = null

    /**
     * Creation time in milliseconds, used only as the base for the elapsed-time debug logs.
     */
    protected open var timeStamp: Long = 0

    /**
     * Shows the base error card, then adds debug options when the holder is the
     * TemplatePageErrorViewHolder from createErrorCardVH. Any failure while doing so is reported,
     * never thrown.
     */
    override fun showErrorCard(ce: ContentException?) {
        super.showErrorCard(ce)
        try {
            (mErrorCardVH as? TemplatePageErrorViewHolder)?.showDebugOptions(ce)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Supplies the holder type that showErrorCard casts to. Any other holder type makes that cast
     * yield null, and the debug options are skipped.
     */
    override fun createErrorCardVH(
        container: ViewGroup?,
        refreshListener: View.OnClickListener?,
        crashListener: View.OnClickListener?
    ): ErrorCardVH {
        return TemplatePageErrorViewHolder(container, refreshListener, crashListener);
    }

    /**
     * The timestamp is taken before super.onCreate, so the elapsed times logged later include the
     * base class setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        timeStamp = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
    }

    /**
     * The reader manager is resolved only after the base post-create step. Anything that needs it,
     * such as the database article lookup, image downloads or sharing, is a no-op before this
     * runs.
     */
    override fun doPostOnCreate(viewSetup: Boolean) {
        super.doPostOnCreate(viewSetup)
        val sdkManager: SdkManager? = SdkManagerInstance.getInstance()
        mReaderManager = sdkManager?.readerManager
    }

    /**
     * Reacts only when the orientation really differs from mPreviousOrientation. It resets the
     * container size and reapplies the aspect ratio, and for "templateArticle" pages it rebuilds
     * the web view from a fresh render.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // A configuration change that keeps the orientation, such as a font or locale change,
            // leaves the page as it is.
            if (mPreviousOrientation != newConfig.orientation) {
                mContainerWidth = 0
                mContainerHeight = 0
                // The ratio resource differs between landscape and portrait, so the constraint
                // must be reapplied before the re-render measures the container.
                updateContentRatio()
                if (mTemplatePage?.templateName == "templateArticle") {
                    (mWebViewFragment as? TemplateWebViewFragment)?.hideDotProgress()
                    // Clearing the reference makes createWebViewFragment build a new child with
                    // new listeners, instead of reloading the old one.
                    mWebViewFragment = null
                    showProgressBar(false)
                    // Re-renders from the stored page and articles, with no database query.
                    loadTemplate()
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * The container size is zeroed whenever views are rebuilt, so values from a previous layout
     * are never reused.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        mContainerWidth = 0
        mContainerHeight = 0
    }

    /**
     * Tints the progress drawable with the app brand colour from the config model. A missing
     * config, theme or colour leaves the default tint.
     */
    override fun showProgressBar() {
        super.showProgressBar()
        try {
            mProgressBar?.let {
                val sdkManager: SdkManager? = SdkManagerInstance.getInstance()
                val configModel: ConfigModel? = sdkManager?.getConfigModel()
                val theme: Theme? = configModel?.app?.theme
                val colour: String? = theme?.getBrandColor()
                if (!colour.isNullOrEmpty()) {
                    val brandColour = ColourUtils.convertRgbToColour(colour)
                    // A conversion result of 0 is treated as "no usable colour", so a colour that
                    // parses to 0 is never applied either.
                    if (brandColour != 0) {
                        it.progressDrawable?.setColorFilter(
                            brandColour,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Chooses the screen event from the page level. "article" gives screen.article, a "section"
     * page with pageNum 1 gives screen.Home, any other section page gives screen.BestOf, and other
     * levels send nothing. The event carries an empty data map and is sent before the base
     * handling runs.
     */
    override fun onPageViewed() {
        val eventName: String? =
            if (mTemplatePage?.level == "article") "screen.article" else if (mTemplatePage?.level == "section") if (mTemplatePage?.pageNum == 1) "screen.Home" else "screen.BestOf" else null
        eventName?.let {
            val data = HashMap<String, Any>()
            // The event is sent only when the reader's tracking manager is an ISdkTrackingManager;
            // any other implementation gets no event.
            val trackingManager: ISdkTrackingManager? =
                ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager
            trackingManager?.trackEvent(eventName, data)
        }
        super.onPageViewed()
    }

    /**
     * Adds an event name to the base page-viewed action: feedEdition.articleView for articles,
     * feedEdition.sectionView for sections. Other levels get an empty string rather than no
     * parameter.
     */
    override fun createPageViewedAction(): Action {
        val action: Action = super.createPageViewedAction()
        var eventName = ""
        if (mTemplatePage?.level == "article") eventName =
            "feedEdition.articleView" else if (mTemplatePage?.level == "section") eventName =
            "feedEdition.sectionView"
        action.addParam(Action.ActionParam.EVENT_NAME, eventName)
        return action
    }

    /**
     * Pages whose type is "webview" skip the base content loading entirely and set isScrolling
     * first. The listener is not used on that path.
     */
    override fun loadPageContent(
        content: PageGroup,
        contentListener: IContentManager.IContentListener<PageGroup>
    ) {
        // Debug timing log, measured from onCreate.
        Log.d("Simon", "$timeStamp Time to loadPageContent: ${System.currentTimeMillis() - timeStamp}")
        if (content.page.contentType == "webview") {
            isScrolling = true
            loadWebView(content);
        } else {
            super.loadPageContent(content, contentListener);
        }
    }

    /**
     * The returns are the important part here. Byte content with article stubs goes on to
     * loadArticles, and a "webview" page without byte content opens its URL directly. Every other
     * case, including a caught exception, falls through to the base loadWebView.
     */
    override fun loadWebView(content: PageGroup) {
        try {
            Log.d("Simon", "$timeStamp Time to loadWebView: ${System.currentTimeMillis() - timeStamp}")
            // usable() gates all of it, so a detached fragment goes straight to the base
            // implementation.
            if (usable()) {
                val page = content.page
                if (page is TemplatePage) {
                    // Stored before the branches so loadArticles and the render steps can read the
                    // page.
                    mTemplatePage = page
                    if (mTemplatePage?.pageContent is ByteContent) {
                        // Byte content with a null stub list is not rendered here and falls
                        // through to the base.
                        if (mTemplatePage?.articles != null) {
                            loadArticles()
                            return
                        } else if (Consts.isDebug) {
                            Exception("NoArticles()").printStackTrace()
                        }
                    } else if (content.page.contentType == "webview") {
                        // The page URL is passed where rendered HTML would normally go, and
                        // createWebViewFragment records the content type so the child can tell the
                        // two apart.
                        val webUrl = content.page.url
                        createWebViewFragment(page, webUrl)
                        return;
                    } else if (Consts.isDebug) {
                        Exception("PageContentNotBytes()").printStackTrace()
                    }
                } else if (Consts.isDebug) {
                    Exception("NoWebViewInLoadWebView()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
        // Reached only when neither branch above returned.
        super.loadWebView(content);
    }

    /**
     * Gets the articles and then schedules the template. A page that already carries fullArticles
     * is used directly and synchronously. Otherwise the stub guids are collected in order and the
     * database is queried asynchronously, with loadTemplate running once the list is delivered.
     */
    protected open fun loadArticles() {
        try {
            if (isAdded) {
                if (mTemplatePage != null) {
                    Log.d("Simon", "[" + mTemplatePage?.section + "]" + timeStamp + " Time to loadArticles: ${System.currentTimeMillis() - timeStamp}")
                    if (mTemplatePage?.fullArticles != null) {
                        mArticles = mTemplatePage!!.fullArticles
                        loadTemplate()
                    } else {
                        // Order of the guids follows the stubs, which the token numbering relies
                        // on if the database returns them in request order.
                        val articleIds: ArrayList<String> = ArrayList()
                        if (mTemplatePage?.articles != null) {
                            for (articleStub: TemplateArticleStub in mTemplatePage!!.articles!!) {
                                articleIds.add(articleStub.articleGuid)
                            }
                        }
                        // A page with no stubs still queries with an empty list rather than
                        // skipping the lookup.
                        articleIds.trimToSize()
                        // If either manager is null, no query is made and the page stays
                        // unrendered with no error reported.
                        mReaderManager?.contentManager?.getTemplateArticlesFromDb(
                            articleIds,
                            ContentOptions(),
                            object : IContentManager.IContentListListener<List<TemplateArticle>> {
                                // A null delivery leaves mArticles unchanged and skips rendering;
                                // an empty list still renders, with no articles.
                                override fun deliverContent(articles: List<TemplateArticle>?) {
                                    try {
                                        if (articles != null) {
                                            mArticles = articles
                                            loadTemplate()
                                        } else if (Consts.isDebug) {
                                            Exception("NoArticles()").printStackTrace()
                                        }
                                    } catch (e: Throwable) {
                                        ReaderManager.reportError(
                                            ContentException(
                                                ContentException.Reason.EXCEPTION,
                                                TAG,
                                                e
                                            )
                                        )
                                    }
                                }

                                // A failed lookup is only reported, and nothing is rendered.
                                override fun failed(ex: ContentException) {
                                    ReaderManager.reportError(ex)
                                }
                            })
                    }
                } else if (Consts.isDebug) {
                    Exception("NoTemplatePage()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Debounces rendering through mHandler: any pending run is cancelled and a new one is posted
     * 333 ms out. Three calls 100 ms apart therefore produce a single render, about 533 ms after
     * the first. With no handler, nothing is scheduled.
     */
    protected open fun loadTemplate() {
        try {
            if (mHandler != null) {
                mHandler?.removeCallbacks(submitLoadTemplate)
                mHandler?.postDelayed(submitLoadTemplate, 333)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Runs on the handler's thread and only moves the heavy template work onto a worker thread.
     */
    private val submitLoadTemplate = Runnable {
        PSThreadManager.getInstance().submit(loadTemplate)
    }

    /**
     * Decodes the page bytes, rewrites the read() click handler into a text-to-speech navigation,
     * injects the text-size callbacks, resolves the edition and starts renderContents. Its
     * listener hops to the UI thread to create the web view. Non-byte content produces no render
     * and no error.
     */
    protected open var loadTemplate = Runnable {
        try {
            if (isAdded) {
                Log.d("Simon", "$timeStamp Time to loadTemplate: ${System.currentTimeMillis() - timeStamp}")
                val pageContent: SimpleContent? = mTemplatePage?.pageContent
                val bytes = pageContent?.content
                if (bytes is ByteArray) {
                    // Decoded as UTF-8 on every run, so a re-render starts from a template with
                    // all tokens intact.
                    mHtmlTemplate = String(bytes, Charsets.UTF_8)
                    if (mHtmlTemplate?.contains("onclick=\"read()\"") == true) {
                        mHtmlTemplate = mHtmlTemplate?.replace(
                            "onclick=\"read()\"",
                            "onclick=\"window.location = 'infinity://TEXTTOSPEECH'\""
                        )
                    }

                    mHtmlTemplate = injectTextSizeCallbacks(mHtmlTemplate)

                    // The edition stored in PSDataHolder under "arg_edition" wins. The delegate is
                    // asked by the page's edition guid only when that entry is missing or of
                    // another type.
                    var edition : TemplateEdition? = PSDataHolder.getInstance().getData("arg_edition") as? TemplateEdition
                    if (edition == null) {
                        val e = mDelegate?.getEdition(mTemplatePage?.editionGuid)
                        if (e is TemplateEdition) {
                            edition = e;
                        }

                        // A missing edition does not stop rendering; the edition tokens are then
                        // filled with empty strings.
                        if (edition == null) {
                            if (Consts.isDebug) {
                                Exception("NoTemplateEdition").printStackTrace()
                            }
                        }
                    }
                    // The listener may be called from a worker thread or a download callback, so
                    // fragment work is posted to the UI thread. A null activity drops the result.
                    renderContents(edition) { page, renderedContent ->
                        try {
                            activity?.runOnUiThread { createWebViewFragment(page, renderedContent) }
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG,
                                    e
                                )
                            )
                        }
                    }
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Waits 333 ms on the container so layout can settle, reapplies the aspect ratio on the UI
     * thread and then substitutes every token on a worker thread. Per-article tokens use 1-based
     * suffixes: with two articles, {{{Articles.Headline.1}}} and {{{Articles.Headline.2}}} are
     * filled and any .3 token is left in place. The result goes to the multi-column or
     * single-column renderer.
     */
    protected open fun renderContents(
        templateEdition: TemplateEdition?,
        listener: TemplateGenerationListener?
    ) {
        try {
            if (isAdded) {
                mWebViewContainer.postDelayed({

                    // Constraint changes must happen on the UI thread, which is why they come
                    // before the worker submission.
                    updateContentRatio()

                    PSThreadManager.getInstance().submit {
                        // Counter and image list are reset for each render, so a re-render does
                        // not inherit counts from an earlier one.
                        mImagesLoading = 0
                        mImageArray = JSONArray()
                        // Starts with the page section. If it is null, it is filled from the first
                        // article whose sectionName is non-empty.
                        var section = mTemplatePage?.section
                        val count = mArticles?.size ?: 0

                        val sdkManager: SdkManager? = SdkManagerInstance.getInstance()
                        // Low-resolution choice is made once per render for this edition and
                        // passed to every checkAsset call below.
                        val useLowResImages = sdkManager?.shouldUseLowResImages(mEditionGuid) ?: false

                        //Add any edition tokens
                        mHtmlTemplate = mHtmlTemplate?.replace(
                            "{{{Edition.Name}}}",
                            templateEdition?.name ?: ""
                        )
                        mHtmlTemplate = mHtmlTemplate?.replace(
                            "{{{EditionDate}}}",
                            templateEdition?.name ?: ""
                        )
                        // A missing edition turns each of these edition tokens into an empty
                        // string.
                        mHtmlTemplate = mHtmlTemplate?.replace(
                            "{{{AMPM}}}",
                            templateEdition?.dateMode ?: ""
                        )
                        mHtmlTemplate = mHtmlTemplate?.replace(
                            "{{{Page.Title}}}",
                            templateEdition?.date ?: ""
                        )

                        //Add Page tokens
                        isMultiColumn = if (!DeviceUtils.isPhone(context) ||
                            context?.resources?.configuration?.orientation != Configuration.ORIENTATION_PORTRAIT || mContainerWidth.toFloat()/ (sdkManager?.screenDensityScale ?: 1.0f) >= 500) {
                            // Multi-column needs the "multiColumn" marker in the template, and
                            // also a non-phone device, a non-portrait orientation or a container
                            // at least 500 dp wide. For example, a phone in portrait with width
                            // 1080 and density scale 3.0 gives 360 dp and stays single-column. A
                            // reset width of 0 counts as narrow too.
                            mHtmlTemplate?.contains("multiColumn") == true
                        } else {
                            false
                        }


                        // && binds before ||, so the "isScrolling" marker alone is enough;
                        // otherwise it takes a "templateSection" page in a section named puzzles,
                        // in any case. This overwrites the true set earlier for webview pages.
                        isScrolling = mHtmlTemplate?.contains("isScrolling") == true ||
                                mTemplatePage?.templateName == "templateSection"
                                && "puzzles".equals(section, ignoreCase = true);

                        bylineImageTemplate =
                            mHtmlTemplate?.contains("bylineImageTemplate") == true;

                        // In multi-column mode "<br />" is stripped from headlines and author
                        // emails. In single-column mode the separator is empty, and replacing an
                        // empty string with an empty string leaves the text unchanged.
                        val articlesSeparator = if (isMultiColumn) "<br />" else ""
                        // Records whether any article supplied a colour, so the page colour is
                        // used only as a fallback.
                        var hasSectionColour = false
                        (0 until count).forEach { index ->
                            val article = mArticles?.get(index)
                            // Only the first non-empty article section is taken; later articles
                            // keep that value.
                            if (section == null && !article?.sectionName.isNullOrEmpty()) {
                                section = article?.sectionName
                            }
                            var shortHeadline = article?.shortHeadline

                            //Section Colour
                            if (!article?.sectionColour.isNullOrEmpty()) {
                                // Replaces every "lightseagreen" in the whole template, so the
                                // first article with a colour sets it for the page and later
                                // articles find nothing left to replace. For example, "200,30,30"
                                // becomes rgb(200,30,30).
                                mHtmlTemplate = mHtmlTemplate?.replace(
                                    "lightseagreen",
                                    "rgb(" + article?.sectionColour + ")"
                                )
                                hasSectionColour = true
                            }

                            val images = article?.images
                            // Caption and credit come from the article's first image. Without
                            // images, both tokens are blanked so no raw token shows.
                            if (!images.isNullOrEmpty()) {
                                mHtmlTemplate = mHtmlTemplate?.replace(
                                    "{{{Articles.ImageCaption." + (index + 1) + "}}}",
                                    images[0].imageCaption
                                )
                                mHtmlTemplate = mHtmlTemplate?.replace(
                                    "{{{Articles.ImageCredit." + (index + 1) + "}}}",
                                    images[0].imageCopyright
                                )
                            } else {
                                mHtmlTemplate = mHtmlTemplate?.replace(
                                    "{{{Articles.ImageCaption." + (index + 1) + "}}}",
                                    ""
                                )
                                mHtmlTemplate = mHtmlTemplate?.replace(
                                    "{{{Articles.ImageCredit." + (index + 1) + "}}}",
                                    ""
                                )
                            }

                            // Paged layouts prefer the short headline and fall back to the full
                            // one when it is empty. Scrolling layouts use the full headline
                            // whenever it is non-empty. The chosen text fills both the Headline
                            // and ShortHeadline tokens.
                            if (!isScrolling) {
                                if (TextUtils.isEmpty(shortHeadline)) {
                                    shortHeadline = article?.headline
                                }
                            } else if (!TextUtils.isEmpty(article?.headline)) {
                                shortHeadline = article?.headline
                            }

                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.Headline." + (index + 1) + "}}}",
                                shortHeadline?.replace(articlesSeparator, "") ?: ""
                            )

                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.ShortHeadline." + (index + 1) + "}}}",
                                shortHeadline?.replace(articlesSeparator, "") ?: ""
                            )
                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.Description." + (index + 1) + "}}}",
                                article?.description ?: ""
                            )
                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.Label." + (index + 1) + "}}}",
                                article?.label ?: ""
                            )
                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.Author." + (index + 1) + "}}}",
                                article?.byline ?: ""
                            )

                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.SubHeadline." + (index + 1) + "}}}",
                                article?.subHeadline ?: ""
                            )

                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.AuthorEmail." + (index + 1) + "}}}",
                                article?.authoremail?.replace(articlesSeparator, "") ?: ""
                            )
                            // Section and Category tokens get the same value, the page section or
                            // the first article section found.
                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.Section." + (index + 1) + "}}}",
                                section ?: ""
                            )
                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.Category." + (index + 1) + "}}}",
                                section ?: ""
                            )

                            // Renaming the drop-cap selectors stops them matching anything. This
                            // edits the shared CSS, so it affects every article on the page, not
                            // just this one.
                            if (article?.isDropcapsDisabled == true) {
                                mHtmlTemplate = mHtmlTemplate
                                    ?.replace(
                                        "description:first-letter",
                                        "disableddescription:first-letter"
                                    )
                                    ?.replace(
                                        "description::first-letter",
                                        "disableddescription:first-letter"
                                    )
                                    ?.replace(
                                        "description p:first-of-type::first-letter",
                                        "disableddescription p:first-of-type::first-letter"
                                    )
                            }

                            //Images
                            var leadImageUrl: String? = ""
                            // Crop URLs stay null unless resolved below. The lead image URL starts
                            // as "" so its token is blanked when there is no lead asset.
                            var leadImage11Url: String? = null
                            var leadImage23Url: String? = null
                            var leadImage32Url: String? = null
                            val asset = article?.leadAsset

                            // Image and video lead assets both resolve a main URL through
                            // checkAsset, which gets both sizes and the low-res flag, and then
                            // fill the caption. Crops are resolved only when that main URL is
                            // non-empty. Any other asset, or none, just blanks the caption.
                            when (asset) {
                                is TemplateImage -> {
                                    val imageUrl = sdkManager?.checkAsset(
                                        useLowResImages,
                                        asset.image,
                                        asset.imageSmall,
                                        templateEdition?.editionGuid
                                    )
                                    leadImageUrl = imageUrl
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Articles.Caption." + (index + 1) + "}}}",
                                        asset.imageCaption ?: ""
                                    )
                                    if (!imageUrl.isNullOrEmpty() && Uri.parse(imageUrl) != null) {
                                        asset.crops?.let { crops ->

                                            crops.crop11?.let { crop11 ->
                                                leadImage11Url = sdkManager?.checkAsset(
                                                    useLowResImages,
                                                    crop11.url,
                                                    crop11.urlSmall,
                                                    templateEdition?.editionGuid
                                                )
                                            }

                                            crops.crop23?.let { crop23 ->
                                                leadImage23Url = sdkManager?.checkAsset(
                                                    useLowResImages,
                                                    crop23.url,
                                                    crop23.urlSmall,
                                                    templateEdition?.editionGuid
                                                )
                                            }

                                            crops.crop32?.let { crop32 ->
                                                leadImage32Url = sdkManager?.checkAsset(
                                                    useLowResImages,
                                                    crop32.url,
                                                    crop32.urlSmall,
                                                    templateEdition?.editionGuid
                                                )
                                            }
                                        }
                                    }
                                }

                                is TemplateVideo -> {
                                    // For a video the lead picture is its thumbnail image, with
                                    // the video caption.
                                    val imageUrl = sdkManager?.checkAsset(
                                        useLowResImages,
                                        asset.videoImageUrl,
                                        asset.videoImageUrlSmall,
                                        templateEdition?.editionGuid
                                    )
                                    leadImageUrl =
                                        imageUrl
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Articles.Caption." + (index + 1) + "}}}",
                                        asset.videoCaption ?: ""
                                    )
                                    if (!imageUrl.isNullOrEmpty() && Uri.parse(imageUrl) != null) {
                                        asset.crops?.let { crops ->

                                            crops.crop11?.let { crop11 ->
                                                leadImage11Url = sdkManager?.checkAsset(
                                                    useLowResImages,
                                                    crop11.url,
                                                    crop11.urlSmall,
                                                    templateEdition?.editionGuid
                                                )
                                            }

                                            crops.crop23?.let { crop23 ->
                                                leadImage23Url = sdkManager?.checkAsset(
                                                    useLowResImages,
                                                    crop23.url,
                                                    crop23.urlSmall,
                                                    templateEdition?.editionGuid
                                                )
                                            }

                                            crops.crop32?.let { crop32 ->
                                                leadImage32Url = sdkManager?.checkAsset(
                                                    useLowResImages,
                                                    crop32.url,
                                                    crop32.urlSmall,
                                                    templateEdition?.editionGuid
                                                )
                                            }
                                        }
                                    }
                                }

                                else -> {
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Articles.Caption." + (index + 1) + "}}}",
                                        ""
                                    )
                                }
                            }

                            // Crop tokens are handled only when the template has at least one
                            // ImageCrop token; otherwise the crops are resolved but unused.
                            val containsImageCrops =
                                mHtmlTemplate?.contains("{{{Articles.ImageCrop") == true;
                            if (containsImageCrops) {
                                // An unresolved crop leaves its token in the template rather than
                                // blanking it.
                                leadImage11Url?.let { url ->
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Articles.ImageCrop11." + (index + 1) + "}}}",
                                        url
                                    )
                                }
                            }

                            // Falls back from the 3:2 crop to the 2:3 and then the 1:1 crop
                            var crop = leadImage11Url
                            if (containsImageCrops) {
                                leadImage23Url?.let { url ->
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Articles.ImageCrop23." + (index + 1) + "}}}",
                                        url
                                    )
                                    crop = url
                                }
                                leadImage32Url?.let { url ->
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Articles.ImageCrop32." + (index + 1) + "}}}",
                                        url
                                    )
                                    crop = url
                                }

                                // Only the last crop found is counted and passed on. In the base
                                // class replaceImageUrl lowers the counter right away, so a crop
                                // raises it from 0 to 1 and it drops straight back to 0.
                                if (loadImages && crop != null) {
                                    mImagesLoading++
                                    replaceImageUrl(crop, listener)
                                }
                            }

                            // The lead image token is always replaced, with "" when there is no
                            // image. The counter rise is undone at once by the base
                            // replaceImageUrl, so in this class it is 0 again after each article.
                            if (loadImages) {
                                mImagesLoading++
                                mHtmlTemplate = mHtmlTemplate?.replace(
                                    "{{{Articles.Image." + (index + 1) + "}}}",
                                    leadImageUrl ?: ""
                                )
                                replaceImageUrl(leadImageUrl, listener)
                            }
                        }

                        //General Page Tokens
                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Articles.Section.}}}", section ?: "")
                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Articles.Category.}}}", section ?: "")

                        // A page number of -1 or less leaves the PageNumber token untouched.
                        if ((mTemplatePage?.pageNum ?: 0) > -1) {
                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "{{{Articles.PageNumber}}}",
                                "${mTemplatePage?.pageNum}"
                            )
                        }

                        //Page Header Tokens
                        var firstPage = ""
                        var firstPageSection = ""
                        // Pages marked NONE get empty ClassNames and SectionFirstPage tokens. Any
                        // other marking gets the header height (80 when platformId is 3, otherwise
                        // 120) and the first-in-section class. Only FIRST_EVER pages also show the
                        // logo and get the first-page class.
                        if (mTemplatePage?.isSectionPage != TemplatePage.SECTION_PAGE.NONE) {
                            if (mTemplatePage?.isSectionPage == TemplatePage.SECTION_PAGE.FIRST_EVER) {
                                mHtmlTemplate = mHtmlTemplate?.replace(
                                    "{{{Edition.Showheader}}}",
                                    "showLogo"
                                )
                                firstPage = "first-page"
                            }

                            mHtmlTemplate =
                                if (mTemplatePage?.platformId == 3) mHtmlTemplate?.replace(
                                    "{{{Page.HeaderHeight}}}",
                                    "80"
                                ) else mHtmlTemplate?.replace(
                                    "{{{Page.HeaderHeight}}}",
                                    "120"
                                )

                            firstPageSection = "first-in-section"
                        }

                        //Template Tokens
                        mHtmlTemplate =
                            mHtmlTemplate?.replace("{{{Template.ClassNames}}}", firstPageSection)
                        mHtmlTemplate =
                            mHtmlTemplate?.replace(
                                "{{{Template.SectionFirstPage}}}",
                                firstPage
                            )

                        // The page's own section colour is used only when no article replaced
                        // lightseagreen.
                        if (!hasSectionColour) {
                            mHtmlTemplate = mHtmlTemplate?.replace(
                                "lightseagreen",
                                "rgb(${mTemplatePage?.sectionColour})"
                            )
                        }

                        //Set text size
                        mHtmlTemplate = mHtmlTemplate?.replace(
                            "{{fontsize}}",
                            "$mCurrentTextSize"
                        )
                        // The name comes from TemplateConsts, so the template gets both the
                        // numeric scale and a matching size label.
                        mHtmlTemplate = mHtmlTemplate?.replace(
                            "{{fontsizename}}",
                            TemplateConsts.TemplateTextSize.sizeToName(mCurrentTextSize)
                        )

                        // Logs the full rendered HTML at debug level.
                        Log.d(TAG, "renderContents: $mHtmlTemplate" )

                        // Finds the first name="viewport" and replaces it, through the next ">",
                        // with a fixed viewport. For example, <meta name="viewport"
                        // content="width=320"> becomes a device-width viewport with zoom limited
                        // to 1.0 through 2.0. A template without that attribute, or without a
                        // later ">", keeps its own.
                        val start = mHtmlTemplate?.indexOf("name=\"viewport\"", 0) ?: -1
                        var end = -1
                        if (start > -1)
                        end = mHtmlTemplate?.indexOf(">", start) ?: -1
                        if (start > -1 && end > -1) {
                            mHtmlTemplate = mHtmlTemplate?.replaceRange(start, end + 1, "name=\"viewport\" content=\"width=device-width, maximum-scale=2.0, minimum-scale=1.0, initial-scale=1.0\">")?.toString()
                        }

                            // Paged, single-column templates take the section path. Multi-column
                            // templates build a JSON content block in renderArticleContents.
                            if (!isMultiColumn) {
                                var pageViewWidth = mContainerWidth;
                                var pageViewHeight = mContainerHeight;
                                renderSectionContents(pageViewWidth, pageViewHeight, listener)
                            } else {
                                renderArticleContents(listener, templateEdition)
                            }
                        }
                }, 333)
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Base version only balances the rise made just before each call, and does no replacing
     * itself. An override that loads asynchronously must lower mImagesLoading itself when done, or
     * the listeners never fire.
     */
    protected open fun replaceImageUrl(imageUrl: String?, listener: TemplateGenerationListener?) {
        mImagesLoading--
    }

    /**
     * For each article, builds a JSON object of text fields and starts downloads for its lead
     * asset, its other videos and its other images, raising mImagesLoading for each. Completion
     * happens when the counter reaches zero: here at once when nothing is pending, or later in a
     * download callback. The shared counter means completion can fire with the contents of
     * whichever article's download finished last. The returned string is the template as it
     * stands, before any pending images arrive.
     */
    protected open fun renderArticleContents(
        listener: TemplateGenerationListener?,
        templateEdition: TemplateEdition?
    ): String? {
        try {
            if (isAdded) {
                if ((mArticles != null) && (!mArticles.isNullOrEmpty())) {
                    val count = mArticles?.size ?: 0
                    // Base icons are empty strings, so the "video" and "imageGallery" fields
                    // become "" unless a subclass provides base64 PNG data.
                    val videoIconBase64 = obtainBase64VideoGalleryIcon() ?: ""
                    val galleryIconBase64 = obtainBase64ImageGalleryIcon() ?: ""

                    val sdkManager: SdkManager? = SdkManagerInstance.getInstance()
                    val useLowResImages = sdkManager?.shouldUseLowResImages(mEditionGuid) ?: false

                    (0 until count).forEach { index ->
                        val article = mArticles?.get(index)
                        val videos = article?.videos
                        var imagePath: String? = null
                        var caption = ""
                        var imageCredit = ""
                        val images = article?.images

                        // The opposite of the section path: the full headline is preferred and the
                        // short one is the fallback.
                        val headline: String? =
                            if (!TextUtils.isEmpty(article?.headline)) article?.headline else article?.shortHeadline
                        val standfirst = article?.subHeadline ?: ""

                        // A fresh object per article. Double quotes become single quotes and
                        // newlines are dropped, and headlines also lose "<br />".
                        var contents = JSONObject()
                        contents.put(
                            "headline",
                            headline?.replace("<br />", "")?.replace("\"", "'")?.replace("\n", "")
                        )
                        contents.put("description", article?.description?.replace("\"", "'")?.replace("\n", ""))
                        contents.put("standfirst", standfirst.replace("\"", "'"))
                        contents.put("byline", article?.byline?.replace("\"", "'"))
                        contents.put("contact", (article?.authoremail ?: "").replace("\"", "'"))

                        article?.leadAsset?.let { asset ->
                            when (asset) {
                                is TemplateImage -> {
                                    val imageUrl = sdkManager?.checkAsset(
                                        useLowResImages,
                                        asset.image,
                                        asset.imageSmall,
                                        templateEdition?.editionGuid
                                    )
                                    // A null URL from checkAsset becomes "" here, and the download
                                    // is skipped.
                                    imagePath = imageUrl ?: ""

                                    caption = asset.imageCaption ?: ""
                                    imageCredit = asset.imageCopyright ?: ""

                                    // Downloads start only for a non-empty URL with loadImages on;
                                    // each one raises the counter before the asynchronous call.
                                    if (!TextUtils.isEmpty(imageUrl) && loadImages) {
                                        mImagesLoading++
                                        downloadArticleImage(
                                            imagePath,
                                            caption,
                                            imageCredit,
                                            null,
                                            false,
                                            false,
                                            contents,
                                            listener
                                        )
                                    }
                                }

                                is TemplateVideo -> {
                                    val imageUrl = sdkManager?.checkAsset(
                                        useLowResImages,
                                        asset.videoImageUrl,
                                        asset.videoImageUrlSmall,
                                        templateEdition?.editionGuid
                                    )
                                    imagePath = imageUrl ?: ""
                                    caption = asset.videoCaption ?: ""
                                    imageCredit = ""

                                    contents.put(
                                        "video",
                                        if (!TextUtils.isEmpty(
                                                videoIconBase64
                                            )
                                        ) "data:image/png;base64,$videoIconBase64" else ""
                                    )
                                    if (!TextUtils.isEmpty(imageUrl) && loadImages) {
                                        // Video thumbnails are flagged so their image entry
                                        // carries hasVideoIcon = true.
                                        mImagesLoading++
                                        downloadArticleImage(
                                            imagePath,
                                            caption,
                                            imageCredit,
                                            null,
                                            false,
                                            true,
                                            contents,
                                            listener
                                        )
                                    }
                                }
                            }
                        }

                        // Extra videos skip any marked as lead asset or equal to the lead asset,
                        // so the lead picture is not downloaded twice. Each remaining one sets the
                        // "video" field to the icon.
                        if (!videos.isNullOrEmpty()) {
                            (videos.indices).forEach { index ->
                                val video = videos[index];
                                if (!video.isLeadAsset && video != article?.leadAsset) {
                                    val videoCaption = video.videoCaption
                                    caption = videoCaption
                                    val imageUrl = sdkManager?.checkAsset(useLowResImages,
                                        video.videoImageUrl, video.videoImageUrlSmall,
                                        templateEdition?.editionGuid)
                                    imagePath = imageUrl ?: ""

                                    imageCredit = ""
                                    caption = caption.replace("\"", "'")

                                    contents.put(
                                        "video",
                                        if (!TextUtils.isEmpty(
                                                videoIconBase64
                                            )
                                        ) "data:image/png;base64,$videoIconBase64" else ""
                                    )
                                    if (!TextUtils.isEmpty(imageUrl) && loadImages) {
                                        mImagesLoading++

                                        downloadArticleImage(
                                            imagePath,
                                            caption,
                                            imageCredit,
                                            null,
                                            false,
                                            true,
                                            contents,
                                            listener
                                        )
                                    }
                                }
                            }
                        }

                        // Gallery images work the same way, passing each image's advert and
                        // video-thumbnail flags, and set "imageGallery" to the gallery icon.
                        if (!images.isNullOrEmpty()) {
                            (images.indices).forEach { index ->
                                val image = images[index];
                                if (!image.isLeadAsset && image != article?.leadAsset) {

                                    caption = image.imageCaption
                                    val imageUrl = sdkManager?.checkAsset(useLowResImages, image.image,
                                        image.imageSmall, templateEdition?.editionGuid)
                                    imagePath = imageUrl ?: ""

                                    imageCredit = image.imageCopyright
                                    val isAdvert = image.isAdvert
                                    val isVideoThumbnail = image.isVideoThumbnail

                                    imageCredit = imageCredit.replace("\"", "'")
                                    caption = caption.replace("\"", "'")

                                    contents.put(
                                        "imageGallery",
                                        if (!TextUtils.isEmpty(
                                                galleryIconBase64
                                            )
                                        ) "data:image/png;base64,$galleryIconBase64" else ""
                                    )
                                    if (!TextUtils.isEmpty(imageUrl) && loadImages) {
                                        mImagesLoading++

                                        downloadArticleImage(
                                            imagePath,
                                            caption,
                                            imageCredit,
                                            null,
                                            isAdvert,
                                            isVideoThumbnail,
                                            contents,
                                            listener
                                        )
                                    }
                                }
                            }
                        }
                        // With nothing pending, the icon fields are blanked and the article is
                        // finished synchronously. For example, an article with no lead asset and
                        // no media goes straight to finishArticleLoading.
                        if (mImagesLoading == 0) {
                            contents.put("video", "")
                            contents.put("imageGallery", "")
                            finishArticleLoading(listener, contents)
                        }
                    }
                } else {
                    // Printed even outside debug builds, unlike the other guards.
                    Exception("NoArticles()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
        return mHtmlTemplate
    }

    /**
     * Base provides no icon; an empty result leaves the "video" field empty.
     */
    protected open fun obtainBase64VideoGalleryIcon(): String? {
        return ""
    }

    /**
     * Base provides no icon; an empty result leaves the "imageGallery" field empty.
     */
    protected open fun obtainBase64ImageGalleryIcon(): String? {
        return ""
    }

    /**
     * Downloads one image through the reader's image manager. On delivery it lowers the counter,
     * then records caption, credit and pixel size, plus a data URL and flags, in mImageArray. The
     * download that brings the counter to zero finishes the article. A failed download also lowers
     * the counter and can finish it, so one bad image does not block the page.
     */
    protected open fun downloadArticleImage(
        imageUrl: String?,
        imageCaption: String?,
        imageCredit: String?,
        link: String? = null,
        isAdvert: Boolean = false,
        isVideoThumbnail: Boolean = false,
        contents: JSONObject,
        listener: TemplateGenerationListener?
    ) {
        try {
            val imageManager: IImageManager? =
                mReaderManager?.imageManager
            imageManager?.downloadImage(
                mReaderManager?.applicationContext,
                imageUrl,
                object : IContentManager.IContentListener<ByteContent> {
                    override fun deliverContent(content: ByteContent?) {
                        try {
                            // Lowered before decoding so a decode error, caught just below, still
                            // counts this image as done.
                            mImagesLoading--
                            val imageDetails = JSONObject()
                            imageDetails.put("caption", imageCaption)
                            imageDetails.put("credit", imageCredit)
                            try {
                                content?.content?.let { img ->
                                    val options = BitmapFactory.Options()
                                    // With inJustDecodeBounds only outWidth and outHeight are
                                    // filled; the pixels are never decoded, which keeps memory
                                    // low.
                                    options.inJustDecodeBounds = true
                                    BitmapFactory.decodeByteArray(
                                        img,
                                        0,
                                        img.size,
                                        options
                                    )
                                    imageDetails.put("width", options.outWidth)
                                    imageDetails.put("height", options.outHeight)
                                    // The url, isAdvert, link and hasVideoIcon fields are added
                                    // only when processImage returns a non-null value.
                                    val urlString = processImage(img)
                                    if (urlString != null) {
                                        imageDetails.put("url", urlString)
                                        imageDetails.put("isAdvert", isAdvert)
                                        imageDetails.put("link", link ?: "")
                                        imageDetails.put("hasVideoIcon", isVideoThumbnail)
                                    }
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        PopupPageFragment.TAG,
                                        e
                                    )
                                )
                            }
                            // Appended even when decoding failed, in which case the entry holds
                            // only caption and credit.
                            mImageArray.put(imageDetails)
                            if (mImagesLoading == 0) {
                                finishArticleLoading(listener, contents)
                            }
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG,
                                    e
                                )
                            )
                        }
                    }

                    // Failure counts the image as done before reporting, so the remaining
                    // downloads can still complete the page.
                    override fun failed(ex: ContentException) {
                        mImagesLoading--
                        if (mImagesLoading == 0) {
                            finishArticleLoading(listener, contents)
                        }
                        ReaderManager.reportError(ex)
                    }
                })
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Attaches the collected images to the contents, substitutes the JSON for {{content}},
     * switches a bare <body> to horizontal paging and hands the HTML to the listener. When called
     * more than once, only the first call finds a {{content}} token to fill.
     */
    protected open fun finishArticleLoading(
        listener: TemplateGenerationListener?,
        contents: JSONObject?
    ) {
        try {
            if (isAdded) {
                contents?.put("images", mImageArray)
                // JSONObject.toString escapes the text fields, so the JSON can be placed directly
                // into the page.
                mHtmlTemplate = mHtmlTemplate?.replace("{{content}}", contents?.toString() ?: "")
                // Only a bare "<body>" tag is rewritten; a body tag with attributes keeps its own
                // styling.
                mHtmlTemplate = mHtmlTemplate?.replace(
                    "<body>",
                    "<body style=\"overflow-x: auto; overflow-y: -webkit-paged-x;\">"
                );
                if (listener != null) {
                    listener.templateGenerated(mTemplatePage, mHtmlTemplate)
                } else if (Consts.isDebug) {
                    Exception("NoListenerToCompleteLoading").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * NO_WRAP keeps the base64 on one line, so the data URL has no line breaks inside the JSON and
     * HTML.
     */
    protected open fun processImage(content: ByteArray): String? {
        return "data:image/jpg;base64," + Base64.encodeToString(content, Base64.NO_WRAP)
    }

    /**
     * Removes the disableScaling script line, injects layout CSS right after <head>, fills the
     * puzzle list and notifies the listener if no image work is pending.
     */
    protected open fun renderSectionContents(
        frameWidth: Int,
        frameHeight: Int,
        listener: TemplateGenerationListener?
    ): String? {
        try {
            if (isAdded) {
                mHtmlTemplate = mHtmlTemplate?.replace("var disableScaling = true;", "")

                var newEndHeadTag: String? = ""
                // Scrolling pages get full-size, scrollable html and body. Paged pages get a body
                // at full height and an html 10px shorter, with its transform origin at the top
                // left. In both, .pinnedbottom elements are pinned to the bottom in either
                // orientation.
                newEndHeadTag = if (isScrolling) {
                    ("<head>" +
                            "<style>" +
                            "html, body{ height:100% !important;width:100% !important; overflow:auto} " +
                            ".pinnedbottom {position:absolute;bottom:-0.0vh}  body{ }" +
                            "@media (orientation: landscape) {" +
                            ".pinnedbottom {position:absolute;bottom:-0.0vh}" + "}" +
                            "</style>")
                } else {
                    ("<head>" +
                            "<style>" +
                            ".pinnedbottom {position:absolute;bottom:-0.0vh}  body{height:100% !important;overflow:auto !important} " +
                            "html{height:calc(100% - 10px) !important;overflow:auto !important;width:100% !important; transform-origin:left top;} " +
                            "@media (orientation: landscape) {" +
                            ".pinnedbottom {position:absolute;bottom:-0.0vh} " +
                            "html{margin-top:0.0vh !important; height:calc(100% - 10px) !important;width:100% !important;}" + "}" +
                            "</style>")
                }

                Log.d(TAG, "renderSectionContents: $newEndHeadTag")

                // Every literal "<head>" is replaced by the head tag plus the style block; a head
                // tag with attributes gets no injected CSS.
                mHtmlTemplate = mHtmlTemplate?.replace("<head>", newEndHeadTag ?: "")
                mHtmlTemplate = mHtmlTemplate?.replace("<body>", "<body>")

                // Each puzzle becomes {id, title, url, type} in a JSON array that replaces
                // {{{Puzzles}}}. With no puzzles the token is left as it is.
                val puzzles = mTemplatePage?.puzzles
                if (mTemplatePage != null && !puzzles.isNullOrEmpty()) {
                    val puzzleArray = JSONArray()

                    for (puzzle in puzzles) {
                        val puzzleJSON = JSONObject()
                        puzzleJSON.put("id", puzzle.id)
                        puzzleJSON.put("title", puzzle.displayName)
                        puzzleJSON.put("url", puzzle.url)
                        puzzleJSON.put("type", puzzle.puzzleType)
                        puzzleArray.put(puzzleJSON)
                    }
                    mHtmlTemplate =
                        mHtmlTemplate?.replace("{{{Puzzles}}}", puzzleArray.toString());
                }
                if (listener != null) {
                    // In the base class the counter is already back to 0 here, so the listener is
                    // always called. An override that keeps images pending must notify the
                    // listener itself later.
                    if (mImagesLoading == 0) {
                        listener.templateGenerated(
                            mTemplatePage,
                            mHtmlTemplate
                        )
                    }
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
        return mHtmlTemplate
    }

    /**
     * Builds the child's arguments and passes the HTML, or for webview pages the URL, through the
     * courier manager under "templateContents" plus the page id. It creates the child and its
     * listeners only once, then either commits it into the container or tells an existing child to
     * reload.
     */
    protected open fun createWebViewFragment(page: TemplatePage, content: String) {
        try {
            if (isAdded) {
                val bundle = Bundle()
                bundle.putString("arg_edition_id", mEditionGuid)
                bundle.putString("popupContent", page.id)
                bundle.putString("popupContentDir", page.contentDir)
                bundle.putString("templateType", page.originalTemplateName)

                bundle.putBoolean("templateIsScrolling", isScrolling)
                bundle.putBoolean("templateIsMulticolumn", isMultiColumn)

                if (!TextUtils.isEmpty(page.appendToUrl)) {
                    bundle.putString("templateAppendToUrl", page.appendToUrl)
                }

                bundle.putString("url", page.url)
                // The redirect prompt is disabled for rendered templates and kept for real webview
                // pages.
                bundle.putBoolean("disableRedirectPrompt", page.contentType != "webview")
                if (page.contentType == "webview") {
                    Log.e("Simon", "[" + page.id + "][" + mTemplatePage?.section + ", Loading webview: " + mTemplatePage?.url + "]")
                } else {
                    // Size is logged in whole kilobytes by integer division; for example, 5000
                    // UTF-8 bytes log as 4KB.
                    Log.e("Simon", "[" + page.id + "][" + mTemplatePage?.section + ", " + mTemplatePage?.url + "] RenderedContent: " + content.toByteArray(Charsets.UTF_8).size / 1024 + "KB")
                }

                bundle.putString("arg_contentType", page.contentType)

                // The child must read its content back using the same "templateContents" plus page
                // id key.
                mReaderManager?.courierManager?.passObjectViaBundle(
                    bundle,
                    content,
                    "templateContents" + page.id
                )

                // Listeners are attached only when a child is created, so a reused child keeps
                // listeners that captured the page from its first creation.
                if (mWebViewFragment == null) {
                    mWebViewFragment = getWebViewFragment()

                    // The load listener only logs once the web view exists; a load failure goes to
                    // onPageLoadFailed without showing its own error.
                    mWebViewFragment.setWebViewLoadListener(object :
                        LoadingCallback {
                        override fun loaded(updated: Boolean) {
                            try {
                                if (isAdded) {
                                    if (mWebViewFragment.webView != null) {
                                        Log.d("Simon", "$timeStamp Time to add android JS interface: ${System.currentTimeMillis() - timeStamp}")
                                    } else if (Consts.isDebug) {
                                        Exception("NoWebView()").printStackTrace()
                                    }
                                } else if (Consts.isDebug) {
                                    Exception("NotAdded()").printStackTrace()
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                            }
                        }

                        override fun failed(ex: ContentException) {
                            try {
                                onPageLoadFailed(ex, false)
                            } catch (e: Throwable) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                            }
                        }
                    })

                    // After content loads, "templateArticle" pages switch the body to horizontal
                    // paging through script; every page then reports its content as loaded.
                    mWebViewFragment.setWebViewContentLoadListener(object :
                        LoadingCallback {
                        override fun loaded(updated: Boolean) {
                            try {
                                Log.d("Simon", "$timeStamp Time to finishLoadWebViewContent: ${System.currentTimeMillis() - timeStamp}")
                                if (isAdded) {
                                    if ("templateArticle".equals(
                                            mTemplatePage?.originalTemplateName,
                                            ignoreCase = true
                                        )
                                    ) {
                                        // The first call only defines initialize() and the second
                                        // runs it, so the order matters.
                                        mWebViewFragment.webView.loadUrl(
                                            "javascript:" +
                                                    "function initialize() { var d = document.getElementsByTagName('body')[0];" +
                                                    "d.style.overflow = '-webkit-paged-x';" +
                                                    "}"
                                        );

                                        mWebViewFragment.webView.loadUrl("javascript:initialize()")
                                    }
                                    onPageContentLoaded(page)
                                } else if (Consts.isDebug) {
                                    Exception("NotAdded()").printStackTrace()
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        e
                                    )
                                )
                            }
                        }

                        // A content failure still hides the progress bar and reports the page as
                        // loaded, so the page is not left waiting.
                        override fun failed(ex: ContentException) {
                            try {
                                hideProgressBar()
                                onPageContentLoaded(page)
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        e
                                    )
                                )
                            }
                        }
                    })

                    mWebViewFragment.setArticleInteractionListener(object :
                        PopupPageFragment.ArticleInteractionListener {
                        override fun share() {
                            try {
                                // The page display name is sent as both the title and the text of
                                // the share.
                                if (usable()) {
                                    mReaderManager?.sharingManager?.share(
                                        activity,
                                        page.displayName,
                                        page.displayName,
                                        page.url,
                                        mRootView
                                    )
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        e
                                    )
                                )
                            }
                        }

                        override fun print() {
                        }

                        override fun textToSpeech() {
                        }
                    })
                }
                (mWebViewFragment as TemplateWebViewFragment).setTemplateAndroidInterface(object:TemplateWebViewFragment.ClickListener {
                    // Set on every call, not only at creation. Taps inside the template arrive
                    // here with the story value and the page it was tapped on.
                    override fun clicked(value: String?, currentPage:Int?) {
                        handleArticleSelected(value, currentPage)
                    }

                })
                // Arguments are replaced on each render so a reused child picks up the new content
                // key and flags.
                mWebViewFragment.arguments = bundle

                // A new child is committed into the web view container; an existing one has its
                // first-load state reset and reloads from the new arguments.
                if (!mWebViewFragment.isAdded) {
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.replace(R.id.webViewContainer, mWebViewFragment)
                    transaction.commit()
                } else {
                    mWebViewFragment.resetFirstLoad()
                    mWebViewFragment.loadContent()
                }
                Log.d("Simon", "$timeStamp Time to commitFragment: ${System.currentTimeMillis() - timeStamp}")
            } else {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            ReaderManager.reportError(ce)
        }
    }

    /**
     * Template page content is never decrypted.
     */
    override fun decrypt(): Boolean {
        return false
    }

    /**
     * createWebViewFragment and onConfigurationChanged cast the child to TemplateWebViewFragment,
     * so an override must return that type or a subclass of it.
     */
    override fun getWebViewFragment(): com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment = TemplateWebViewFragment()

    override fun getPageTypeDef(): String {
        return "template"
    }

    /**
     * Picks the landscape or portrait ratio string from resources and applies it to the web view
     * container through a cloned ConstraintSet. "templateArticle" pages get a null ratio so they
     * are not held to one. An empty resource, or a root that is not a ConstraintLayout, leaves the
     * layout unchanged.
     */
    protected open fun updateContentRatio() {
        try {
            val rootView = mRootView
            if (rootView is ConstraintLayout) {

                var aspectRatio: String?
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    aspectRatio = getString(com.sollario.timessdk.R.string.feedEdition_aspectRatio_landscape)
                } else {
                    aspectRatio = getString(com.sollario.timessdk.R.string.feedEdition_aspectRatio_portrait)
                }

                if (aspectRatio.isNullOrEmpty()) {
                    return
                }

                val constraintLayout = rootView
                val widgetId = mWebViewContainer.id

                val constraintSet = ConstraintSet()
                // Cloning copies the existing constraints, so only the ratio of the container
                // changes when the set is applied.
                constraintSet.clone(constraintLayout)
                constraintSet.setDimensionRatio(
                    widgetId,
                    if ("templateArticle" == mTemplatePage?.templateName) null else aspectRatio
                )
                constraintSet.applyTo(constraintLayout)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Maps a 1-based digit string from the template to an article and notifies an ARTICLE_SELECTED
     * action. For example, "3" on a page with five stubs selects index 2. Empty, non-digit or
     * out-of-range values do nothing, and a digit string too large for an Int is reported as an
     * error. The desired page is not used here.
     */
    protected open fun handleArticleSelected(storyId: String?, desiredpage: Int?) {
        try {
            if (!storyId.isNullOrEmpty()) {
                var articleIndex = -1
                val articles = mTemplatePage?.articles
                if (articles == null) {
                    return;
                }

                val count: Int = articles.size
                if (count > 0 && TextUtils.isDigitsOnly(storyId)) {
                    val articleId = storyId.toInt()
                    articleIndex = articleId - 1
                    if (articleIndex >= 0 && articleIndex < count) {

                        val action: Action =
                            Action(Action.ActionName.ARTICLE_SELECTED, TAG)
                        action.addParam(
                            Action.ActionParam.PAGE_GUID,
                            articles.get(articleIndex).articleGuid
                        )
                        if (mTemplatePage != null) {
                            action.addParam(
                                Action.ActionParam.EDITION_GUID,
                                mTemplatePage?.editionGuid
                            )
                        }
                        // The page index comes from the delegate and is null when there is no
                        // delegate.
                        action.addParam(
                            Action.ActionParam.PAGE_INDEX,
                            mDelegate?.getIndexForPageId(mTemplatePage?.id)
                        )
                        action.addParam(Action.ActionParam.VALUE, articleIndex)
                        mReaderManager?.actionManager?.notify(action)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    companion object {

        /**
         * Tag used for error reports and the render debug logs.
         */
        private const val TAG = "TemplatePageFragment"
    }
}
