/*
 * Shows HTML template content in an Android web view and, for article templates, turns the page
 * into horizontal pages with a dot progress bar and snap-to-page swipes. loadUrl takes the HTML
 * from the courier bundle named in the arguments, picks a base URL and loads it after a 333 ms
 * delay. pageFinished then records the view size and runs initPage's script. Scroll-width
 * callbacks from the web view recount the pages and rebuild the dot bar. Swipes or dot taps change
 * mCurrentPage, and scrollToPage animates scrollX there, with isWebViewScrolling and touch
 * blocking held until the animation settles. Links to http(s) pages become OPEN_CUSTOM_VIEW
 * actions, and page script reports taps through the "AndroidInterface" bridge to a ClickListener.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView

import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.SnappingWebView
import com.sollario.utilities.NetworkUtils

import kotlin.math.roundToInt

/**
 * Paging is active only when the template type is "templateArticle", the content type is not
 * "webview" and, for swipe snapping, the template is not a scrolling one; every other combination
 * shows the page as a plain zoomable web view.
 */
open class TemplateWebViewFragment : PopupWebViewFragment() {
    companion object {
        val TAG: String = "TemplateWebViewFragment"

        /**
         * Argument keys read by both setupArguments and loadUrl; the multicolumn flag picks the
         * script initPage runs and skips the wide-viewport setup.
         */
        const val ARGS_IS_MULTICOLUMN = "templateIsMulticolumn"
        const val ARGS_IS_SCROLLING_TEMPLATE = "templateIsScrolling"
        const val ARGS_TEMPLATE = "templateContents"
        const val ARGS_TEMPLATE_TYPE = "templateType"
        const val ARGS_APPEND_TO_URL = "templateAppendToUrl"
    }

    protected var isMultiColumn: Boolean = false
    /**
     * True from the start of scrollToPage until mDuration ms after its animation ends; while set,
     * new scrolls, swipe handling and scroll-based page tracking are all ignored, so animations
     * never overlap.
     */
    protected var isWebViewScrolling: Boolean = false
    protected var mTemplateAndroidInterface: ClickListener? = null
    protected var mDotProgressBar: DotProgressBar? = null
    protected var mTemplateType: String? = null
    /**
     * Rounded ratio of the web view's scroll width to its own width; stays 0 until both sizes are
     * known.
     */
    protected var mPageCount = 0
    /**
     * Zero-based index of the shown page, used as the target of scrollToPage and passed to the dot
     * bar and the click listener.
     */
    protected var mCurrentPage: Int = 0
    protected var mDotProgressUpdater: Runnable? = null

    /**
     * Last total scroll width reported by the web view; only a change to it triggers a page
     * recount.
     */
    protected var mScrollWidth = 0

    /**
     * Measured view size in pixels; mWidth is treated as the width of one page.
     */
    protected var mHeight = 0
    protected var mWidth = 0

    protected var isScrollingTemplate = false
    /**
     * System short animation time, used both as the page animation length and as the extra delay
     * before touches are unblocked.
     */
    protected var mDuration = 0

    /**
     * Paging logic runs only while these two are exactly equal, meaning the user has not
     * pinch-zoomed; onScaleChanged keeps mCurrentScale current.
     */
    protected var mCurrentScale = 1F
    protected var mInitialScale = 1F

    /**
     * Seeds both scales from the screen density scale, so the unzoomed web view scale is taken to
     * equal that density; with no SDK instance both stay 1.
     */
    init {
        SdkManagerInstance.instance?.screenDensityScale?.let {
            mInitialScale = it
            mCurrentScale = it
        }
    }

    /**
     * One-shot layout listener that captures the first non-zero size of the fragment's root view.
     */
    protected var mWebViewObserver: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Receives article taps from page script with the page that was showing at the time.
     */
    interface ClickListener {
        fun clicked(value: String?, currentPage: Int?)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_template_webview
    }

    /**
     * Wires the paging machinery: the debounced page-count updater, the scroll-width callback that
     * schedules it, swipe snapping and the initial size capture.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            mDotProgressBar = view.findViewById(R.id.dotProgressBar)

            // Recounts pages and rebuilds the dot bar; it is posted with a delay by the
            // scroll-width callback so bursts of width changes collapse into one run.
            mDotProgressUpdater = Runnable {
                try {
                    // Skipped while zoomed, since scroll width then reflects the zoom and not the
                    // page layout.
                    if (mInitialScale == mCurrentScale) {
                        Log.d("zoomtest", "mDotProgressUpdater: calculatePageCount")
                        calculatePageCount()
                        // Cancels any pending show of the bar before it is set up again, so it
                        // does not reappear while out of date.
                        mHandler?.removeCallbacks(mProgressVisibility)
                        // A single page needs no indicator, so the bar is removed from layout.
                        if (mPageCount > 1) {
                            if (mDotProgressBar != null) {
                                mDotProgressBar?.setup(
                                    mCurrentPage,
                                    mPageCount,
                                    object : DotProgressBar.OnProgressUpdateListener {
                                        override fun onProgressUpdated(progress: Int) {
                                            try {
                                                // A dot selection moves the web view to that page;
                                                // selecting the current page does nothing.
                                                if (progress != mCurrentPage) {
                                                    mCurrentPage = progress
                                                    Log.d("zoomtest", "mDotProgressUpdater: scrollToPage")
                                                    scrollToPage()
                                                }
                                            } catch (t: Throwable) {
                                                ReaderManager.reportError(
                                                    ContentException(
                                                        ContentException.Reason.EXCEPTION,
                                                        TAG,
                                                        t
                                                    )
                                                )
                                            }
                                        }
                                    })
                                // Posted rather than set directly so the bar becomes visible after
                                // the setup call has finished.
                                mHandler?.postDelayed(mProgressVisibility, 0L)
                            }
                        } else {
                            mDotProgressBar?.visibility = View.GONE
                        }
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }
            }

            // The callback receives the new scroll width; only article templates react, and only
            // when the width really changed.
            mWebView.setOnRecalculatedScrollCallback {
                try {
                    if (mContentType != "webview") {
                        if ("templateArticle".equals(mTemplateType, true) && mScrollWidth != it) {
                            mScrollWidth = it
                            Log.d("zoomtest", "OnRecalculatedScroll: $mScrollWidth")
                            // Remove-then-post debounces: with widths arriving every few ms, only
                            // the last one schedules a recount 333 ms later.
                            mWebView.removeCallbacks(mDotProgressUpdater)
                            mWebView.postDelayed(mDotProgressUpdater, 333)
                        }
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }
            }

            // Snapping is installed only for paged article templates; scrolling templates and
            // plain web content scroll freely.
            if (mContentType != "webview" && !isScrollingTemplate && "templateArticle".equals(
                    mTemplateType,
                    true
                )
            ) {
                (mWebView as SnappingWebView).shouldSnapToPage = true
                (mWebView as SnappingWebView).touchListener = (object : SnappingWebView.TouchListener {
                    // A finished swipe is handled only for a one-finger, non-zero horizontal move
                    // at the initial zoom, with no animation or touch block active; returning true
                    // consumes the event.
                    override fun motionUp(event: MotionEvent, xDirection: Int, deltaX: Int): Boolean {
                        try {
                            if (deltaX != 0
                                && mInitialScale == mCurrentScale
                                && !mWebView.shouldBlockTouch()
                                && !isWebViewScrolling
                                && event != null
                                && event.pointerCount == 1
                            ) {
                                // Only a swipe beyond the paging slop moves to the next page;
                                // otherwise the view snaps back to the current page.
                                if (deltaX > ViewConfiguration.get(mWebView.context).scaledPagingTouchSlop) {
                                    // Adds xDirection to the page index, kept within the page
                                    // range, only when the drag passed the paging slop; a shorter
                                    // drag keeps the index.
                                    mCurrentPage = (mCurrentPage + xDirection).coerceIn(0, maxOf(mPageCount - 1, 0))
                                }
                                Log.d("zoomtest", "motionUp $mCurrentPage")
                                // Runs in both cases, so a short drag snaps back to the current
                                // page and a long one animates to the next.
                                scrollToPage()
                                return true
                            }
                        } catch (t: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG,
                                    t
                                )
                            )
                        }
                        // Returning false leaves the event to the web view's own handling, as when
                        // zoomed or mid-animation.
                        return false
                    }

                    override fun motionDown(event: MotionEvent) {
                    }
                })
            }

            // Shared by the page animator and the post-animation unlock delay.
            mDuration = resources.getInteger(android.R.integer.config_shortAnimTime);

            // Stores the first non-zero measured size and then unregisters itself, so later layout
            // passes do not overwrite it; pageFinished still updates the size on every load.
            mWebViewObserver = ViewTreeObserver.OnGlobalLayoutListener {
                try {
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        mWidth = view.measuredWidth
                        mHeight = view.measuredHeight
                        view.viewTreeObserver.removeOnGlobalLayoutListener(mWebViewObserver)
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }
            }

            view.viewTreeObserver.addOnGlobalLayoutListener(mWebViewObserver)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * Example: scroll width 3100 and width 1000 give 3.1, rounded to 3 pages; 3500 gives 3.5,
     * which roundToInt rounds up to 4. Nothing changes until both sizes are positive and the
     * fragment is attached.
     */
    protected fun calculatePageCount() {
        try {
            if (isAdded && mWidth > 0 && mScrollWidth > 0) {
                Log.d("zoomtest", "calculatePageCount: $mCurrentScale")
                var newPageCount = (mScrollWidth / mWidth.toDouble()).roundToInt()
                if (newPageCount != mPageCount) {
                    mPageCount = newPageCount
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * Registers the bridge under the name "AndroidInterface", so page script can call
     * AndroidInterface.articleSelected.
     */
    override fun setupViews(root: View) {
        super.setupViews(root)

        try {
            if (mWebView != null) {
                mWebView.addJavascriptInterface(TemplateAndroidInterface(), "AndroidInterface")
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * Copies the template options out of the arguments; the template type defaults to an empty
     * string when absent, so the case-insensitive type checks simply fail.
     */
    override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)

        if (arguments != null) {
            try {
                mArticleId = arguments.getString("popupContent")
                mTemplateType = arguments.getString(ARGS_TEMPLATE_TYPE, "")
                isScrollingTemplate = arguments.getBoolean(ARGS_IS_SCROLLING_TEMPLATE)
                isMultiColumn = arguments.getBoolean(ARGS_IS_MULTICOLUMN)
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
    }

    /**
     * Switches off automatic darkening: API 33 and later use the algorithmic darkening setting,
     * older versions the force-dark setting, each only when the installed WebView supports it.
     */
    override fun setupWebSettings() {
        super.setupWebSettings()

        try {
            val webSettings = mWebView.settings
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSettings, false)
                }
            } else {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_OFF)
                }
            }

            // Single-column template content gets a wide viewport at 100 percent initial scale;
            // multicolumn and plain web content keep the base settings.
            if (!isMultiColumn && mContentType != "webview") {
                webSettings.useWideViewPort = true
                mWebView.setInitialScale(100)
            }

            // Pinch zoom stays available without on-screen controls; zoom changes arrive in
            // onScaleChanged and suspend paging.
            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = false
        } catch (e: Exception) {
            // Setting failures go to the load listener as a failed load rather than to the general
            // error report.
            webViewLoadListener?.failed(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Unless cookies are force-enabled, third-party cookies are accepted only for a logged-in user
     * or one with a subscription; a missing security manager counts as neither.
     */
    override fun setupCookies() {
        super.setupCookies()

        try {
            if (!mForceEnableCookies) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(
                    mWebView, SdkManagerInstance.instance?.readerManager?.securityManager?.isLoggedIn() == true
                            || SdkManagerInstance.instance?.readerManager?.securityManager?.hasSubscription() == true
                )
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
     * At the initial scale, vertical scrolling is disabled for everything except scrolling
     * templates shown as plain web content; once zoomed, vertical panning is always allowed.
     */
    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        super.onScaleChanged(view, oldScale, newScale)

        mCurrentScale = newScale
        if (mInitialScale == newScale) {
            mWebView.setDisableVerticalScroll(!(mContentType == "webview" && isScrollingTemplate))
        } else {
            mWebView.setDisableVerticalScroll(false)
        }
        Log.d("zoomtest", "onScaleChanged: old: $oldScale, new: $mCurrentScale")
    }

    /**
     * Remove-then-post keeps at most one pending mScroller run on the UI handler, however many
     * scroll events arrive.
     */
    override fun onWebViewScroll(scrollX: Int, scrollY: Int, oldl: Int, oldt: Int) {
        try {
            // We only want to perform this when the content is NOT a scrolling template
            if (!isWebViewScrolling && !isScrollingTemplate && "templateArticle".equals(mTemplateType, true)) {
                mUIHandler?.removeCallbacks(mScroller)
                mUIHandler?.post(mScroller)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * Shared by every page animation: it syncs the dot bar when the scroll lands, then waits
     * another mDuration before clearing the scrolling flag and the touch block, so a late fling
     * cannot start a second move.
     */
    protected var mAnimationListener: Animator.AnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)

            try {
                mDotProgressBar?.setCurrentPage(mCurrentPage)
                mWebView.postDelayed(
                    {
                        isWebViewScrolling = false
                        mWebView.setShouldBlockTouch(false)
                    },
                    mDuration.toLong()
                )
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG,
                        t
                    )
                )
            }
        }
    }

    /**
     * Linear timing gives each page move a constant speed.
     */
    protected val mInterpolator: TimeInterpolator = LinearInterpolator()

    /**
     * Acts only while zoomed: snapping is off then, so the page index is derived from the scroll
     * position and the dot bar follows it.
     */
    protected var mScroller = Runnable {
        try {
            if (!isWebViewScrolling && "templateArticle".equals(mTemplateType, true) && mContentType != "webview") {
                if (mInitialScale != mCurrentScale) {
                    calculateCurrentPage()
                    mDotProgressBar?.setCurrentPage(mCurrentPage)
                    Log.d("zoomtest", "mScroller: $mCurrentPage")
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * The page is the slot containing the view's horizontal midpoint. Example: scroll width 3000
     * over 3 pages gives w 1000; with mWidth 1000 and scrollX 1200, midX is 1700, slot 0 spans
     * -100 to 1000 and slot 1 spans 900 to 2000, so the page becomes 1.
     */
    protected fun calculateCurrentPage() {
        try {
            var scrollX = mWebView.scrollX
            val midX = scrollX + (mWidth / 2)
            Log.d("zoomtest", "calculateCurrentPage scrollX: $scrollX")
            Log.d("zoomtest", "calculateCurrentPage midX: $midX")
            var w = mScrollWidth / mPageCount
            Log.d("zoomtest", "calculateCurrentPage w: $w")
            for (i in 0 until mPageCount) {
                val currentX = w * (i + 1)
                // Each slot's lower bound reaches 100 px into the previous slot; the loop returns
                // the first match, so overlaps go to the lower page, and with no match the page is
                // left unchanged.
                val previousX = (w * i) - 100
                if (midX < currentX && midX > previousX) {
                    mCurrentPage = i
                    return
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * Animates to the current page and sets the scrolling flag and touch block before starting, so
     * further swipes and dot taps are ignored until mAnimationListener clears them.
     */
    protected fun scrollToPage() {
        try {
            if (!isWebViewScrolling) {
                Log.d("zoomtest", "scrollToPage: $mCurrentPage")
                isWebViewScrolling = true
                mWebView.setShouldBlockTouch(true)
                // The target offset is page times view width, for example page 2 at width 1080
                // gives scrollX 2160; there is no start value, so the animator reads the current
                // scrollX as its start.
                val animator = ObjectAnimator.ofInt(
                    /* target = */ mWebView,
                    /* propertyName = */ "scrollX",
                    /* ...values = */ mWidth * mCurrentPage
                )
                animator.interpolator = mInterpolator
                animator.addListener(mAnimationListener)
                animator.setDuration(mDuration.toLong()).start()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * The page script needs real dimensions, so initPage runs at once if the web view is measured,
     * otherwise on the first layout pass that gives a non-zero size. The base handling runs
     * afterwards in both cases.
     */
    override fun pageFinished(webView: WebView, url: String) {
        try {
            if (webView.measuredWidth > 0 && webView.measuredHeight > 0) {
                mWidth = webView.measuredWidth
                mHeight = webView.measuredHeight
                initPage(webView.measuredWidth, webView.measuredHeight)
            } else {
                webView.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            try {
                                if (webView.measuredWidth > 0 && webView.measuredHeight > 0) {
                                    // Unregisters before initialising so the page is set up only
                                    // once for this load.
                                    webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    mWidth = webView.measuredWidth
                                    mHeight = webView.measuredHeight
                                    initPage(webView.measuredWidth, webView.measuredHeight)
                                }
                            } catch (t: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        t
                                    )
                                )
                            }
                        }
                    }
                )
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
        super.pageFinished(webView, url)
    }

    /**
     * The orientation is compared before the base class handles the change, so the check does not
     * depend on what it does with mCurrentOrientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val orientationChanged = mCurrentOrientation != newConfig.orientation
        super.onConfigurationChanged(newConfig)

        if (orientationChanged) {
            try {
                if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
                    // Hides the web view until the page is laid out again; section templates are
                    // hidden but not reloaded.
                    showHideWebView(false)
                    if ("templateSection" != pageType) {
                        mWebView.reload()
                    }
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
    }

    /**
     * Prepares a loaded article template. For multicolumn, it calls the page's initPage with the
     * view size in CSS pixels: 1080 by 2000 at density 2.625 gives 411 by 762. For single column
     * it disables text selection and shows the view at once. Other content is just shown, and the
     * page index always restarts at 0 for articles.
     */
    protected fun initPage(width: Int, height: Int) {
        try {
            if ("templateArticle".equals(mTemplateType, true) && mContentType != "webview") {
                mCurrentPage = 0
                val script = if (isMultiColumn) {
                    var pageScale = SdkManagerInstance.instance?.screenDensityScale ?: 1F
                    "javascript:initPage(${(width / pageScale).roundToInt()}, ${(height / pageScale).roundToInt()});"
                } else {
                    showHideWebView(true)
                    "document.documentElement.style.webkitUserSelect='none';"
                }
                Log.d(TAG, "initPage: $script")
                try {
                    if (isAdded) {
                        // Evaluated only while attached, since the web view may outlive the
                        // fragment's attachment; the result is ignored.
                        mWebView.evaluateJavascript(script) { }
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }
            } else {
                showHideWebView(true)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * HTML taken from the courier bundle, kept so later loads reuse it instead of asking the
     * courier again; resetFirstLoad clears it.
     */
    private var bundledTarget: String? = null

    override fun resetFirstLoad() {
        bundledTarget = null
        super.resetFirstLoad()
    }

    /**
     * Re-reads the same arguments as setupArguments so the fields are current here, then needs
     * non-empty bundled HTML and a base URL before it loads anything; each missing piece only
     * prints a stack trace in debug builds.
     */
    override fun loadUrl() {
        try {
            if (mWebView != null) {
                var rootUrl: String? = null
                var arguments = arguments
                if (arguments != null) {
                    mArticleId = arguments.getString("popupContent")
                    mTemplateType = arguments.getString(ARGS_TEMPLATE_TYPE, "")
                    isScrollingTemplate = arguments.getBoolean(ARGS_IS_SCROLLING_TEMPLATE)
                    isMultiColumn = arguments.getBoolean(ARGS_IS_MULTICOLUMN)
                    val appendToUrl = arguments.getString(ARGS_APPEND_TO_URL)

                    var bundledContent: String? = bundledTarget
                    // The courier is asked only when nothing is cached, and only a String result
                    // is accepted as content.
                    if (TextUtils.isEmpty(bundledContent)) {
                        if (arguments.containsKey("arg_courier_id")) {
                            var contents = SdkManagerInstance.instance?.readerManager?.courierManager?.obtainObjectFromBundle(arguments)
                            if (contents is String) {
                                bundledContent = contents
                                bundledTarget = bundledContent
                            } else {
                                if (Consts.isDebug) Exception("NoBundledTarget()").printStackTrace()
                            }
                        } else {
                            if (Consts.isDebug) Exception("NoCourierId()").printStackTrace()
                        }
                    }

                    if (!TextUtils.isEmpty(bundledContent)) {
                        // Chooses the base URL for relative assets: a URL containing "templates"
                        // is cut after its last slash, so ".../templates/article.html" becomes
                        // ".../templates/"; plain web content uses mUrl itself; anything else uses
                        // the file directory from the arguments.
                        if (mUrl.contains("templates")) {
                            var index = mUrl.lastIndexOf("/")
                            rootUrl = mUrl.substring(0, index + 1)

                        } else if (mContentType == "webview") {
                            rootUrl = mUrl

                        } else {
                            var url = arguments.getString("popupContentDir")

                            if (!url.isNullOrEmpty()) {
                                rootUrl = "file://" + url
                            }
                        }

                        // The suffix is added only to a base URL that exists, never on its own.
                        if (!TextUtils.isEmpty(appendToUrl)) {
                            if (!rootUrl.isNullOrEmpty()) {
                                rootUrl += appendToUrl
                            }
                        }

                        if (!rootUrl.isNullOrEmpty()) {
                            // Loads after 333 ms. Plain web content loads the base URL from the
                            // network, so the bundled HTML only has to be present; when offline,
                            // it shows the offline view and reports a connection failure.
                            // Templates are hidden and loaded from the HTML string with the base
                            // URL, so relative paths resolve.
                            mWebView.postDelayed({
                                try {
                                    mWebView?.let { webView ->
                                        bundledContent?.let { content ->
                                            if (mContentType == "webview") {
                                                if (NetworkUtils.isConnected(webView.context)) {
                                                    webView.loadUrl(rootUrl)

                                                } else {
                                                    showOfflineView()
                                                    webViewContentLoadListener?.failed(
                                                        ContentException(
                                                            ContentException.Reason.CONNECTION_ERROR,
                                                            TAG
                                                        )
                                                    )
                                                }

                                            } else {
                                                showHideWebView(false)
                                                webView.loadDataWithBaseURL(rootUrl, content, "text/html", "UTF-8", "")
                                            }
                                        }
                                    }
                                } catch (t: Throwable) {
                                    ReaderManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            TAG,
                                            t
                                        )
                                    )
                                }
                            }, 333)
                        } else {
                            if (Consts.isDebug) Exception("NoRootUrl()").printStackTrace()
                        }

                    } else {
                        if (Consts.isDebug) Exception("NoBundledTarget()").printStackTrace()
                    }

                } else {
                    if (Consts.isDebug) Exception("NoArgs()").printStackTrace()
                }

            } else {
                if (Consts.isDebug) Exception("NoWebView()").printStackTrace()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * For template content, http and https links do not navigate in place: they are sent as an
     * OPEN_CUSTOM_VIEW action with the external query parameter added, and true stops the web
     * view. Other schemes, and plain web content, go to the base handling.
     */
    override fun overrideUrl(view: WebView?, resourceRequest: Uri?): Boolean {
        //Override the default behaviour of the WebView to load url if it is http/https
        try {
            if (resourceRequest != null
                && "webview" != mContentType
                && resourceRequest.scheme != null
                && (resourceRequest.scheme.equals("http", true) || resourceRequest.scheme.equals("https", true))
            ) {
                var updatedUri = resourceRequest
                try {
                    getExternalQueryParam()?.let {
                        if (it.isNotEmpty()) {
                            // If appending the parameter throws, the error is reported and the
                            // untouched link is used.
                            updatedUri = Uri.parse(PSUtils.appendQueryParamToUrl(resourceRequest.toString(), it))
                        }
                    }
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            TAG,
                            t
                        )
                    )
                }

                var action = Action()
                action.setName(Action.ActionName.OPEN_CUSTOM_VIEW)
                action.addParam(Action.ActionParam.CUSTOM_VIEW, "webview")
                action.addParam(Action.ActionParam.URI, updatedUri.toString())
                SdkManagerInstance.instance?.readerManager?.actionManager?.notify(action)
                return true
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
        return super.overrideUrl(view, resourceRequest)
    }

    /**
     * Methods called from page script run on the WebView's bridge thread, not the main thread, so
     * view work is posted; the click listener itself is called directly on that bridge thread.
     */
    inner class TemplateAndroidInterface {
        @JavascriptInterface
        fun articleSelected(value: String?) {
            try {
                mWebView?.postDelayed(
                    {
                        try {
                            // Posted to the web view's thread before the listener is told of the
                            // tap.
                            mWebView.forceCalculate()
                        } catch (t: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG,
                                    t
                                )
                            )
                        }
                    },
                    0
                )

                mTemplateAndroidInterface?.clicked(value, mCurrentPage)
                // Shows the web view 100 ms after the tap has been passed on.
                mUIHandler?.postDelayed({
                    showHideWebView(true)
                }, 100)
            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG,
                        t
                    )
                )
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops tap forwarding.
     */
    public fun setTemplateAndroidInterface(templateAndroidInterface: ClickListener?) {
        mTemplateAndroidInterface = templateAndroidInterface
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bar keeps its layout space.
     */
    public fun hideDotProgress() {
        try {
            mDotProgressBar?.visibility = View.INVISIBLE
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * Shared runnable posted by the page-count updater and cancelled before each rebuild.
     */
    protected var mProgressVisibility = Runnable {
        try {
            mDotProgressBar?.visibility = View.VISIBLE
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    t
                )
            )
        }
    }

    /**
     * Links whose URL contains "crosswordclub" get their own offline message; all others get the
     * general one.
     */
    override fun setupOfflineView() {
        super.setupOfflineView()

        try {
            mOfflineView?.let { offlineView ->
                offlineView.findViewById<TextView>(com.sollario.reader_sdk.R.id.offlineText1)?.let {
                    it.setText(if (mUrl.contains("crosswordclub")) R.string.webview_offline_crosswordclub_text1 else R.string.webview_offline_text1)
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }
}
