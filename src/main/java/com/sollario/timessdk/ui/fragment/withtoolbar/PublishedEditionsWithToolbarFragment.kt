/*
 * Opens published editions in a reader hosted under a toolbar, picking which edition to show and
 * either opening a copy already on the device or downloading it behind a loading screen first.
 * Edition requests arrive through loadContent, handleAction and shouldLoadEdition. Each one ends
 * in downloadPublishedEdition or goes straight to completeLoading, which builds the content
 * options and hands mCurrentEdition to the reader. While a download runs, progress reaches the
 * footer bar through updateToolbarProgress. The mLoadingScreenVisible flag, set and cleared only
 * by showLoadingScreen and removeLoadingScreen, keeps the nav bar and progress bar hidden while
 * the loading screen covers the reader.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.utilities.Listeners
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedEditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedMyContentBrowserFragment
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.NetworkUtils
import kotlin.math.roundToInt

/**
 * Extends the editions toolbar fragment so that editions come from the published editions manager,
 * and swaps in the published variants of the edition and my-content browsers.
 */
open class PublishedEditionsWithToolbarFragment : EditionsWithToolbarFragment() {

    /**
     * True from showLoadingScreen until removeLoadingScreen. While it is true, showNavBar does
     * nothing, the footer progress bar is not revealed, and secondStageComplete is allowed to
     * remove the screen.
     */
    protected var mLoadingScreenVisible = false
        get() = field
        set(value) {
            field = value
        }

    /**
     * The loading screen built just before showLoadingScreen runs. Both showLoadingScreen and
     * removeLoadingScreen do nothing with the fragment when this is null.
     */
    protected var mLoadingScreen: PublishedEditionLoadingScreen? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * When true, updateToolbarProgress reveals the progress bar even if the footer's items
     * container is not visible. It is read from a boolean resource in onCreate.
     */
    protected var shouldIgnoreItemContainerVisibility: Boolean = false
        get() = field
        set(value) {
            field = value
        }

    /**
     * The close control on the editions browser is turned off for this fragment, and the
     * item-container flag is read once from resources.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shouldShowCloseOnEditionsBrowser = false
        shouldIgnoreItemContainerVisibility = resources.getBoolean(R.bool.flags_ui_shouldIgnoreItemContainerVisibility);
    }

    /**
     * Intercepts OPEN_CUSTOM_VIEW actions whose CUSTOM_VIEW param is the string "SelectEdition".
     * The edition comes from the CUSTOM_ACTION_NAME param and the optional pullout from PULLOUT; a
     * wrong type turns either into null. The action is always passed to super afterwards, so the
     * base class still sees it.
     */
    override fun handleAction(action : Action?) : Boolean {
        //Check Custom Actions for opening published editions loading screen
        if(action?.name == ActionName.OPEN_CUSTOM_VIEW) {
            //Check for custom action
            if(action?.params?.containsKey(ActionParam.CUSTOM_VIEW) == true) {
                // The identifier is read as Any, so a non-String value skips the custom handling
                // entirely.
                val customViewIdentifier : Any? = action?.params?.get(ActionParam.CUSTOM_VIEW);

                if(customViewIdentifier is String) {
                    if(!TextUtils.isEmpty(customViewIdentifier)) {
                        when (customViewIdentifier) {
                            "SelectEdition" -> {
                                //Parse Action Data
                                val publishedEdition: PublishedEdition? = action?.params?.get(ActionParam.CUSTOM_ACTION_NAME) as? PublishedEdition

                                // A missing or mistyped pullout just becomes null, and the edition
                                // then opens without a section target.
                                val pullout: TemplatePullout? = action?.params?.get(Action.ActionParam.PULLOUT) as? TemplatePullout

                                //Load Edition to open via Action
                                loadEdition(publishedEdition, pullout)
                            }
                        }
                    }
                }
            }
        }

        return super.handleAction(action)
    }

    /**
     * Chooses an edition in this order: the requested GUID, then the current edition's GUID (which
     * picks up a newer published version), then the first entry of the flattened list. It then
     * either reuses the reader through shouldLoadEdition or fetches the edition from the content
     * manager.
     */
    override fun loadContent() {
        try {
            var editionRequested: PublishedEdition? = null
            // The query GUID is the requested edition GUID when one is set, and otherwise the
            // current edition's GUID.
            val publishedEditions = SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditions(null, if(!TextUtils.isEmpty(mRequestedEditionGuid)) mRequestedEditionGuid else mCurrentEdition?.editionGuid)

            //New Requested Edition
            if (publishedEditions != null) {
                //Requested Page Number overrides Article Number
                if (mRequestedPnum > -1) {
                    // Page number takes priority over article. For example, if mRequestedPnum is 5
                    // and an article GUID is also set, only mPostLoadPageNum becomes 5 and
                    // mPostLoadArticleId stays as it was.
                    mPostLoadPageNum = mRequestedPnum
                } else if (!mRequestedArticleGuid.isNullOrEmpty()) {
                    mPostLoadArticleId = mRequestedArticleGuid
                }

                if(!TextUtils.isEmpty(mRequestedEditionGuid)) {
                    // The isEmpty check just above ensures the GUID is non-null before the `!!`.
                    editionRequested = findPublishedEdition(mRequestedEditionGuid!!, publishedEditions);
                    editionRequested?.let {
                        // A null mPostLoadPageNum is passed as -1, meaning no target page.
                        shouldLoadEdition(editionRequested, null, mPostLoadPageNum?:-1);
                    }
                }

                // Reached when no GUID was requested or the requested GUID matched no published
                // edition.
                if (editionRequested == null) {
                    //Check if current edition has new version
                    editionRequested = mCurrentEdition?.editionGuid?.let { findPublishedEdition(it, publishedEditions) }

                    //Check if has any edition we can open
                    if(editionRequested == null) {
                        // The last fallback is the first edition in the flattened category list.
                        editionRequested = publishedEditions?.flattenedList?.firstOrNull();
                    }

                    editionRequested?.let { requestedEdition ->
                        //Compare with current edition
                        val readerFragment = mReaderFragment
                        // When the reader is showing the current edition, the request goes through
                        // shouldLoadEdition, which decides between the local copy and a download.
                        if (readerFragment != null && readerFragment.getPageCollection()?.id == mCurrentEdition?.id) {
                            shouldLoadEdition(requestedEdition, null, mPostLoadPageNum?:-1)
                        } else {
                            // Otherwise the edition is fetched as template content from the
                            // persistent directory keyed by its publication, edition and published
                            // GUIDs.
                            val contentOptions = ContentOptions().apply {
                                pageType = "template"
                                uniqueId = requestedEdition.publicationGUID
                                requestedPath = ReaderManagerInstance.getInstance().getPathManager()
                                    .getPersistentDirFor(requestedEdition.publicationGUID, requestedEdition.editionGUID, requestedEdition.publishedGUID)
                            }

                            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.
                                getEdition(requestedEdition.editionGUID,
                                    contentOptions,
                                    object : IContentManager.IContentListener<PageCollection?> {
                                        override fun deliverContent(resource: PageCollection?) {
                                            try {
                                                // A downloaded copy is opened without any network
                                                // check. The callback replaces mCurrentEdition
                                                // before completeLoading reads it.
                                                if (resource != null && resource.isDownloaded) {
                                                    //Is downloaded, open (For scenarios where no network, but previously downloaded).
                                                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.loadDownloadedPublishedEdition(
                                                        requestedEdition,
                                                    ) { edition ->
                                                        //Downloaded previously
                                                        mCurrentEdition = edition as ReaderEdition?

                                                        //Update Edition to use
                                                        completeLoading()
                                                    }
                                                } else if (NetworkUtils.isConnected(SdkManagerInstance.getInstance()?.readerManager?.applicationContext) && (SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() == false || NetworkUtils.isConnectedWifi(
                                                        SdkManagerInstance.getInstance()?.readerManager?.applicationContext
                                                    ))) {
                                                    //Hide the reader while the edition downloads
                                                    toggleReaderVisibility(View.GONE)
                                                    // The screen must be assigned to mLoadingScreen
                                                    // before showLoadingScreen, which only commits the
                                                    // fragment held in that field.
                                                    var loadingView = PublishedEditionLoadingScreen()
                                                    loadingView?.mPublishedEdition = requestedEdition
                                                    mLoadingScreen = loadingView

                                                    //Download Latest
                                                    hideNavBar(configSettings == null || configSettings.navbarOverlayMode == true)
                                                    // The footer stays visible only when config exists
                                                    // with navbarOverlayMode explicitly false. With no
                                                    // configSettings, both hide calls get true.
                                                    hideFooterNavBar(!(configSettings != null && configSettings.navbarOverlayMode == false))
                                                    showLoadingScreen()

                                                    downloadPublishedEdition(requestedEdition)
                                                } else if (NetworkUtils.isConnected(SdkManagerInstance.getInstance()?.readerManager?.applicationContext)) {
                                                    // Connected, but wifi-only downloading is on and the
                                                    // device is not on wifi.
                                                    showErrorMessage(getString(R.string.error_opening_titleWifiOnly), getString(R.string.error_opening_wifiOnly))
                                                } else {
                                                    // No connection and no downloaded copy, so the
                                                    // offline error is shown.
                                                    showErrorMessage(getString(R.string.error_opening_titleOffline), getString(R.string.error_opening_offline))
                                                }
                                            } catch (e: Throwable) {
                                                // Failures inside the content callback are reported
                                                // rather than thrown back into the content manager.
                                                ReaderManager.reportError(
                                                    ContentException(
                                                        ContentException.Reason.EXCEPTION,
                                                        this::class.java.simpleName,
                                                        e
                                                    )
                                                )
                                            }
                                        }

                                        // A failed fetch is only printed; no error message is
                                        // shown to the user.
                                        override fun failed(ex: ContentException?) {
                                            ex?.printStackTrace()
                                        }
                                    }
                                )
                        }
                    }
                }

                //Reset Requests
                mRequestedEditionGuid = null;
                // The requests are cleared only when the published model was found. If the lookup
                // returned null, they stay set for the next call.
                mRequestedPnum = -1;
                mRequestedArticleGuid = null;
            }
        } catch(e : Throwable) {
            // Any throw in the selection is reported, and the requests stay unchanged in that
            // case.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /**
     * Scans the categories in order and returns the first edition whose editionGUID matches. If a
     * GUID appears in several categories, the earliest category wins. Null categories and edition
     * lists are skipped through the safe calls.
     */
    protected open fun findPublishedEdition(targetGuid: String, editions : PublishedEditionsModel) : PublishedEdition? {
            for(category in editions) {
                val editionRequested = category?.editions?.firstOrNull { it?.editionGUID == targetGuid }

                //Requested Edition was found
                if(editionRequested != null) {
                    return editionRequested;
                }
            }

            return null;
    }

    /**
     * Starts a download and wires its callbacks. Stage progress drives the footer bar, the second
     * stage removes the loading screen and hides the bar, and the completion lambda sets
     * mCurrentEdition and then calls completeLoading.
     */
    protected open fun downloadPublishedEdition(selectedEdition : PublishedEdition) {
        try {
            SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEdition(selectedEdition, object : IPublishedEditionListener {
                override fun failed(ex: ContentException?) {
                    ex?.printStackTrace()
                    PSThreadManager.getInstance()?.submitOnUiThread(Runnable {
                        removeLoadingScreen()
                        hideToolbarProgress()
                        toggleReaderVisibility(View.VISIBLE)
                        showNavBar()
                        showFooterNavBar()
                    })
                }

                override fun progressUpdate(
                    editionGuid: String,
                    stageProgress: Int,
                    stageTotal: Int,
                    current: Int,
                    total: Int
                ) {
                    // Only the per-stage counts feed the bar, so it restarts for each stage. The
                    // overall current and total counts are not used.
                    updateToolbarProgress(editionGuid, stageProgress, stageTotal);
                }

                override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                    //Stage 0 - Downloaded the file list
                    Log.w("Taylor", "Downloaded file list");
                }

                override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                    Log.w("Taylor", "Got published edition content stage 1")
                }

                override fun secondStageComplete() {
                    Log.w("Taylor", "Got published edition content stage 2")
                    // The check stops a later removal from clearing a screen that is not showing.
                    if(mLoadingScreenVisible == true) {
                        removeLoadingScreen()
                    }
                    hideToolbarProgress()
                }
            }) { edition ->
                try {
                    //Got published edition
                    mCurrentEdition = edition as ReaderEdition?

                    completeLoading()
                } catch(e : Throwable) {
                    // Errors while switching to the downloaded edition are reported without
                    // breaking the download manager's callback.
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
                }
            }
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /**
     * Builds the reader's content options and loads mCurrentEdition. When a reader fragment
     * exists, the post-load target is picked in this order: pullout section ID, then page number
     * above -1, then article ID. The loaded callback forwards success through
     * mContentLoadCallback.
     */
    protected open fun completeLoading() {
        try {

            // Copies mInitialContentOptions so the target set below does not leak into later
            // loads.
            val contentOptions = ContentOptions(mInitialContentOptions)
            if (mReaderFragment != null) {
                // The first-load state is reset so the reader treats the new content as a fresh
                // first load.
                mReaderFragment?.resetFirstLoad();

                if(!TextUtils.isEmpty(mPostLoadPageSectionId)) {
                    (mReaderFragment as TemplateReader).mPostLoadPageSectionId = mPostLoadPageSectionId;
                } else if(mPostLoadPageNum?.toInt() is Int && mPostLoadPageNum!! > -1) {
                    // For example, with no section ID and mPostLoadPageNum 3, the reader opens at
                    // page 3 and any article ID is ignored.
                    contentOptions.pageNum = mPostLoadPageNum?.toInt()
                } else if (!mPostLoadArticleId.isNullOrEmpty()) {
                    contentOptions.pageId = mPostLoadArticleId
                }
            }
            // The options always target the reader container, template pages and the popups
            // fragment class, whatever target was chosen above.
            contentOptions.layoutId = readerFragmentTarget
            contentOptions.pageType = "template"
            contentOptions.fragmentClass = ReaderManagerInstance.getInstance().getClassManager().getPopupsClass()

            //Reveal reader fragment
            toggleReaderVisibility(View.VISIBLE);

            // Calls the inherited loadContent overload with the edition and options, not this
            // class's no-argument loadContent.
            loadContent(mCurrentEdition, contentOptions, object: ReaderLoadListener {
                override fun loaded() {
                    // Success is signalled as true to the shared content-load callback.
                    mContentLoadCallback.loaded(true);
                }

                override fun failed(ex: ContentException?) {
                }

            });
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /**
     * After the base handling, the toolbar is rebuilt for the new content and the loading screen
     * is removed on the UI thread.
     */
    override fun onContentLoaded() {
        super.onContentLoaded();

        try {
            // Posted through the thread manager because this callback may arrive off the UI
            // thread.
            PSThreadManager.getInstance()?.submitOnUiThread(Runnable {
                //Update Items to match content
                setupToolbar();

                //Removed Loading Screen
                this.removeLoadingScreen();
            })
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /**
     * Hides the footer progress bar through a post on the bar itself, so the change runs on its UI
     * thread. It does nothing when the footer is not a TemplateNavigationBar.
     */
    protected open fun hideToolbarProgress() {
        try {
            val progressBar = (mFooterNavBar as? TemplateNavigationBar)?.progressBar
            if(progressBar != null) {
                progressBar.post {
                    if(progressBar.visibility != View.GONE) {
                        progressBar.visibility = View.GONE;
                    }
                }
            }
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }


    /**
     * hideFooterOnSetup is cleared before super so the base setup does not hide the footer, and
     * the footer is then shown explicitly.
     */
    override fun setupFooter() {
        hideFooterOnSetup = false;

        super.setupFooter()

        //Update Navbars to show by default
        showFooterNavBar();
    }

    /**
     * Without footer config, the footer is given a thin height of 4 times the screen density
     * scale, rounded. For example, a scale of 2.75 gives 11, and a null scale falls back to 1,
     * which gives 4.
     */
    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        val config = super.getConfigFooterNavBar();

        if(config == null) {
            //Make the footer thin by default if no config available
            mFooterNavBar?.updateHeight(((SdkManagerInstance.getInstance()?.getScreenDensityScale() ?: 1f) * 4)?.roundToInt() ?: 0);
        }

        return config;
    }

    /**
     * Applies download progress only when editionGuid matches mCurrentEdition. Updates for any
     * other edition are dropped.
     */
    protected open fun updateToolbarProgress(editionGuid: String, current: Int, total: Int) {
        try {
            if(this.mCurrentEdition != null && editionGuid == mCurrentEdition?.editionGuid) {
                (mFooterNavBar as? TemplateNavigationBar)?.also { navBar ->
                    navBar.progressBar?.also { progressBar ->
                        progressBar.post {
                            try {
                                // Max is set before progress so the new value is not clamped by
                                // the bar's previous max. For example, the old max is 100 and the
                                // update is 150 of 200.
                                progressBar.max = total
                                progressBar.progress = current

                                //Make visible if needed
                                if (mLoadingScreenVisible == false && (navBar.itemsContainer.visibility == View.VISIBLE ||  shouldIgnoreItemContainerVisibility == true)) {
                                    // Revealed only while no loading screen is up, and only when
                                    // the items container is visible or the ignore flag is set.
                                    if (progressBar.visibility != View.VISIBLE) {
                                        progressBar.visibility = View.VISIBLE
                                    }
                                }

                                //Tint the progress with the brand colour
                                SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor?.also { brandColor ->
                                    if (TextUtils.isEmpty(brandColor) == false) {
                                        // A converted colour of 0 skips the tint, and the drawable
                                        // keeps its current colour.
                                        val colour = ColourUtils.convertRgbToColour(brandColor)
                                        if (colour != 0) {
                                            // SRC_ATOP tints only the drawable's drawn pixels and
                                            // keeps their transparency.
                                            progressBar.progressDrawable.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
                                        }
                                    }
                                }
                            } catch(e : Throwable) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
                            }
                        }
                    }
                }
            }
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /**
     * While the loading screen is up, requests to show the nav bar are ignored.
     */
    override fun showNavBar() {
        //Only show if loading screen not showing
        if (mLoadingScreenVisible == false) {
            super.showNavBar();
        }
    }

    /**
     * Sets the visible flag even when mLoadingScreen is null. Otherwise it places the screen in
     * the inlay target, replacing whatever is there, and announces it as a SHOWN_VIEW action named
     * by the screen's class.
     */
    protected open fun showLoadingScreen() {
        try {
            mLoadingScreenVisible = true;

            mLoadingScreen?.also {
                childFragmentManager.beginTransaction()
                    .replace(R.id.reader_fragment_inlayTarget, it)
                    .commit()

                var action : Action = Action(ActionName.SHOWN_VIEW, this::class.java.simpleName)
                action?.addParam(ActionParam.CUSTOM_VIEW, it.javaClass.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
            }
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /**
     * Clears the flag first so showNavBar and progress updates work again, even if the fragment
     * removal fails.
     */
    protected open fun removeLoadingScreen() {
        try {
            mLoadingScreenVisible = false;
            mLoadingScreen?.also {
                childFragmentManager.beginTransaction()
                    .remove(it)
                    .commit()
            }
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /** TOOLBAR COVER-FLOWS AND CONTENT LOADING (PUBLISHED EDITIONS INFO) */
    override fun getMyContentBrowserFragment() : MyContentBrowserFragment {
        // The my-content browser is the published variant, matching the published edition models
        // this fragment hands it.
        return PublishedMyContentBrowserFragment();
    }

    override fun getEditionBrowserFragment() : EditionsBrowserFragment {
        // The editions browser is also the published variant.
        return PublishedEditionsBrowserFragment();
    }

    /**
     * When online, downloads the published editions list and delivers its flattened list. If the
     * download fails or the device is offline, it delivers the list stored on the device instead.
     * The listener can receive null when no model is available.
     */
    override fun getEditionsForBrowser(listener: Listeners.SimpleResult<List<IBrowsable>?>) {
        try {
            if (NetworkUtils.isConnected(context)) {
                // The account and application GUIDs for the list request come from string
                // resources.
                val accountGuid : String = getString(R.string.accountGuid);
                val applicationGuid : String = getString(R.string.applicationGuid);

                val editionsListener = object : PublishedEditionsListener {
                    override fun deliverContent(publishedEditions: PublishedEditionsModel?) {
                        listener.result(publishedEditions?.flattenedList)
                    }

                    override fun failed(ex: ContentException?) {
                        //Fall back to the editions stored on the device
                        listener.result(sdkManager?.publishedEditionsManager?.getPublishedEditions()?.flattenedList)
                    }
                }

                SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEditions(null, accountGuid, applicationGuid, null, editionsListener);
            } else {
                listener.result(sdkManager?.publishedEditionsManager?.getPublishedEditions()?.flattenedList);
            }
        } catch(e : Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /**
     * Only PublishedEdition inputs are handled; any other IBrowsable type has no effect. Selecting
     * the current edition without forceLoad goes to super. A new edition cancels its running
     * download, then opens the local copy or downloads it, or shows the wifi-only or offline
     * error.
     */
    override fun shouldLoadEdition(edition: IBrowsable?, pullout : TemplatePullout?, pnum: Int, forceLoad : Boolean) {
        try {
            if(edition is PublishedEdition) {
                //Open at the pullout's section
                if(pullout != null) {
                    // The pullout's section ID is stored here and applied first in
                    // completeLoading.
                    mPostLoadPageSectionId = pullout.sectionid
                }

                //Reset the toolbars
                mUiHandler.post(Runnable {
                    // Posted to the UI handler so the toolbar reset runs on the main thread after
                    // this call returns.
                    resetToolbars();
                });

                //Same edition selected and no forced reload
                if (mCurrentEdition != null && edition?.id == mCurrentEdition?.id && !forceLoad) {
                    //Do the default handling
                    super.shouldLoadEdition(edition, pullout, pnum, forceLoad);
                } else {
                    // The is-check above smart-casts the browsable to PublishedEdition.
                    val publishedEdition : PublishedEdition = edition

                    //Cancel any running download of this edition
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadsManager?.cancelDownload(edition)

                    // Returns the stored TemplateEdition for this GUID, or null when it has not
                    // been downloaded.
                    val downloadedEdition : TemplateEdition? = SdkManagerInstance.getInstance()?.publishedEditionsManager?.isEditionDownloaded(edition.getEditionGUID())

                    // forceLoad skips the local copy and falls through to the download branch,
                    // provided the network rules allow it.
                    if (downloadedEdition != null && !forceLoad) {
                        //Switch to already downloaded edition and open
                        mCurrentEdition = downloadedEdition as ReaderEdition;

                        //Update edition to use
                        completeLoading();
                    } else if (NetworkUtils.isConnected(SdkManagerInstance.getInstance()?.readerManager?.applicationContext) && (SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() == false || NetworkUtils.isConnectedWifi(
                            SdkManagerInstance.getInstance()?.readerManager?.applicationContext
                        ))
                    ) {
                        var readerFragment = mReaderFragment

                        // The reader fragment is removed and the field cleared before the
                        // download, so the old content is not left behind the loading screen.
                        if(readerFragment is Fragment) {
                            //Remove Reader
                            childFragmentManager.beginTransaction()
                                .remove(readerFragment)
                                .commit()
                        }

                        mReaderFragment = null

                        //Hide the reader while the edition downloads
                        hideNavBar(configSettings == null || configSettings.navbarOverlayMode == true)
                        hideFooterNavBar(!(configSettings != null && configSettings.navbarOverlayMode == false))
                        toggleReaderVisibility(View.GONE)

                        // The pullout is also handed to the loading screen, alongside the edition.
                        var loadingView = PublishedEditionLoadingScreen()
                        loadingView?.mPublishedEdition = publishedEdition
                        loadingView?.mPullout = pullout
                        mLoadingScreen = loadingView

                        //Download Latest
                        showLoadingScreen()

                        // The screen is already visible when the download starts, so progress and
                        // the second stage find the flag set.
                        downloadPublishedEdition(publishedEdition)
                    } else if (NetworkUtils.isConnected(SdkManagerInstance.getInstance()?.readerManager?.applicationContext)) {
                        //Show no wifi error
                        showErrorMessage(
                            getString(R.string.error_opening_titleWifiOnly),
                            getString(R.string.error_opening_wifiOnly)
                        )
                    } else {
                        //No edition downloaded and no network connection
                        showErrorMessage(
                            getString(R.string.error_opening_titleOffline),
                            getString(R.string.error_opening_offline)
                        )
                    }
                }
            }
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }

    /*******************/
    /** UI HELPERS    **/
    /*******************/
    protected open fun toggleReaderVisibility(visible : Int) {
        try {
            // Finds the reader container by readerFragmentTarget. The post is skipped when the
            // visibility already matches, and otherwise the change runs on the view's UI thread.
            val readerFrag = mRootView.findViewById<View>(readerFragmentTarget);
            if(readerFrag?.visibility != visible) {
                readerFrag?.post {
                    readerFrag.visibility = visible;
                }
            }
        } catch(e : Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e));
        }
    }
}
