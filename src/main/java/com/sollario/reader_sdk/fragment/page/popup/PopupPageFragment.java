/*
 * Shows one reader page: the PageGroup handed in is completed from the stored page and its URL
 * loaded into a child PopupWebViewFragment. Creating the view runs setupComponents, which calls
 * loadPage. That shows a progress bar, asks the content manager for the stored page through
 * loadPageContent, and passes the result through onPageContentLoaded to loadWebView; a failure
 * goes to onPageLoadFailed and an error card whose refresh button reloads. While resumed it
 * watches the action manager for text-size settings and calls setTextSize in the web view, a
 * function that injectTextSizeCallbacks adds to page HTML.
 */
package com.sollario.reader_sdk.fragment.page.popup;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH;
import com.sollario.reader_sdk.fragment.BaseContentFragment;
import com.sollario.configlib.util.TemplateConsts;

/**
 * A page of a reader shown as web content. The page (a PageGroup, handed over by the courier) is
 * completed from the store (loadPageContent), then shown in a web view fragment (loadWebView).
 * A progress bar shows while it loads, an error card when it fails.
 */
public abstract class PopupPageFragment extends BaseContentFragment<PageGroup> {
    public static final String TAG = "PopupPageFragment";

    /** What the reader of an article can do from within it. */
    public interface ArticleInteractionListener {
        void share();

        void print();

        void textToSpeech();
    }

    protected IReaderManager mReaderManager;
    protected String mEditionGuid;
    protected ViewGroup mWebViewContainer;
    protected PopupWebViewFragment mWebViewFragment;
    protected ProgressBar mProgressBar;
    protected ErrorCardVH mErrorCardVH;
    protected int mCurrentOrientation;
    protected int mPreviousOrientation;
    /** While resumed: the text-size slider's choice (UPDATE_SETTING with FONT_SIZE) goes to the page shown. */
    private final IActionListener mTextSizeListener = action -> {
        // Only UPDATE_SETTING actions give a scale, from the FONT_SIZE parameter's name; with no
        // scale or no web view yet nothing is sent.
        Float scale = action == null || action.getName() != Action.ActionName.UPDATE_SETTING ? null : TemplateConsts.TemplateTextSize.nameToScale(String.valueOf(action.getParam(Action.ActionParam.FONT_SIZE)));
        if (scale != null && mWebViewFragment != null && mWebViewFragment.getWebView() != null) {
            mWebViewFragment.getWebView().evaluateJavascript("setTextSize(" + scale + ")", null);
        }
        return false;
    };

    @Override
    protected int getLayout() {
        return R.layout.reader_sdk_fragment_popup_page;
    }

    /** The page type asked of the store ("template" ...). */
    protected abstract String getPageTypeDef();

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        // The edition id from the arguments wins; the page's own edition guid is only the
        // fallback.
        if (args != null) mEditionGuid = args.getString("arg_edition_id");
        if (mEditionGuid == null && mContent != null && mContent.getPage() != null) {
            mEditionGuid = mContent.getPage().getEditionGuid();
        }
    }

    @Override
    protected void doPostOnCreate(boolean isInitialized) {
        super.doPostOnCreate(isInitialized);
        // Set only once the reader manager is confirmed alive, which may come after loadPage runs,
        // so loadPageContent falls back to the shared instance.
        mReaderManager = ReaderManagerInstance.getInstance();
    }

    @Override
    protected void setupViews(View rootView) {
        super.setupViews(rootView);
        mWebViewContainer = rootView.findViewById(R.id.webViewContainer);
        mProgressBar = rootView.findViewById(R.id.reader_sdk_pageProgress);
        // Both start as the current orientation; onConfigurationChanged moves the current one into
        // mPreviousOrientation before taking the new one.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        mPreviousOrientation = mCurrentOrientation;
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        loadPage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mPreviousOrientation = mCurrentOrientation;
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
    }

    /** Loads the page handed over, or shows why there is none. */
    protected void loadPage() {
        if (mContent == null) {
            // Reporting is off here, so with nothing handed over only the error card shows.
            onPageLoadFailed(new ContentException(ContentException.Reason.UNKNOWN, TAG), false);
            return;
        }
        showProgressBar();
        // Success goes to onPageContentLoaded(PageGroup), and failure goes to onPageLoadFailed
        // with reporting on.
        loadPageContent(mContent, new IContentManager.IContentListener<PageGroup>() {
            @Override
            public void deliverContent(PageGroup content) {
                onPageContentLoaded(content);
            }

            @Override
            public void failed(ContentException exception) {
                onPageLoadFailed(exception, true);
            }
        });
    }

    /** Completes the page from the store (its content and articles). */
    protected void loadPageContent(PageGroup content, IContentManager.IContentListener<PageGroup> contentListener) {
        BaseReaderPage page = content.getPage();
        IReaderManager readerManager = mReaderManager != null ? mReaderManager : ReaderManagerInstance.getInstance();
        if (page == null || readerManager == null) {
            contentListener.failed(new ContentException(ContentException.Reason.UNKNOWN, TAG));
            return;
        }
        // The page's own edition guid is preferred over the fragment's; the lookup also needs the
        // page id and the subclass's page type.
        readerManager.getContentManager().getPageFromDb(page.getEditionGuid() != null ? page.getEditionGuid() : mEditionGuid,
                page.getId(), getPageTypeDef(), new IContentManager.IContentListener<BaseReaderPage>() {
                    @Override
                    public void deliverContent(BaseReaderPage stored) {
                        if (stored != null) {
                            // The stored page replaces the handed-over one, but takes the
                            // handed-over content when the store has none.
                            if (stored.getPageContent() == null) stored.setPageContent(page.getPageContent());
                            content.setPage(stored);
                        }
                        contentListener.deliverContent(content);
                    }

                    @Override
                    public void failed(ContentException exception) {
                        // Not stored: the page as it was handed over
                        contentListener.deliverContent(content);
                    }
                });
    }

    protected void onPageContentLoaded(PageGroup content) {
        // The store answers later, and if the view is gone by then the result is dropped.
        if (usable()) loadWebView(content);
    }

    /** The page's content is shown in its web view. */
    protected void onPageContentLoaded(BaseReaderPage page) {
        // Only hides the progress bar; a PageGroup argument selects the other overload instead.
        hideProgressBar();
    }

    /** Shows the page's URL in the web view fragment. */
    protected void loadWebView(PageGroup content) {
        if (!usable() || content == null || content.getPage() == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("arg_edition_id", mEditionGuid);
        bundle.putString(PopupWebViewFragment.ARG_URL, content.getPage().getUrl());
        bundle.putString(PopupWebViewFragment.ARG_CONTENT_TYPE, "webview");
        // One web view fragment is created and reused; a reload gives it new arguments and
        // replaces it into the container again.
        if (mWebViewFragment == null) mWebViewFragment = getWebViewFragment();
        mWebViewFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.webViewContainer, mWebViewFragment).commit();
        hideProgressBar();
    }

    protected PopupWebViewFragment getWebViewFragment() {
        return new PopupWebViewFragment();
    }

    /** The page could not be shown: the error card, and (when asked) the error reported. */
    protected void onPageLoadFailed(ContentException exception, boolean report) {
        if (report && exception != null) ReaderManager.reportError(exception);
        showErrorCard(exception);
    }

    protected ErrorCardVH createErrorCardVH(ViewGroup container, View.OnClickListener refreshListener, View.OnClickListener crashListener) {
        return new ErrorCardVH(container, refreshListener, crashListener);
    }

    protected void showErrorCard(ContentException exception) {
        hideProgressBar();
        // The progress bar is hidden even when the view is gone; the card needs the web view
        // container.
        if (!usable() || mWebViewContainer == null) return;
        if (mErrorCardVH == null) {
            // Made once and reused; its refresh hides the card and runs loadPage again, and with
            // no crash listener the card's crash button stays hidden.
            mErrorCardVH = createErrorCardVH(mWebViewContainer, v -> {
                mErrorCardVH.hide();
                loadPage();
            }, null);
        }
        mErrorCardVH.show(exception);
    }

    protected void showProgressBar() {
        showProgressBar(true);
    }

    protected void showProgressBar(boolean show) {
        if (mProgressBar != null) mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void hideProgressBar() {
        showProgressBar(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        // Added on resume and removed on pause, so only a page in the foreground reacts to the
        // slider.
        if (readerManager != null) readerManager.getActionManager().addObserver(mTextSizeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        IReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null) readerManager.getActionManager().removeObserver(mTextSizeListener);
    }

    /**
     * The page's HTML with a setTextSize(scale) function for the reader's text-size slider, applied
     * at once with the size chosen.
     */
    protected String injectTextSizeCallbacks(String html) {
        if (html == null) return null;
        // The saved font size is applied at once; without a reader manager or a scale only the
        // function is defined.
        Float scale = mReaderManager == null ? null : TemplateConsts.TemplateTextSize.nameToScale(mReaderManager.getPreferenceManager().getFontSize());
        // Sets the root font size as a percentage; a scale of 1.25 gives 125%.
        String script = "<script>function setTextSize(scale){document.documentElement.style.fontSize=(scale*100)+'%';}"
                + (scale != null ? "setTextSize(" + scale + ");" : "") + "</script>";
        int head = html.toLowerCase().indexOf("</head>");
        // The script goes just before the first </head>, found case-insensitively; HTML without
        // one gets the script at the very start.
        return head >= 0 ? html.substring(0, head) + script + html.substring(head) : script + html;
    }

    @Override
    protected Action createPageViewedAction() {
        Action action = super.createPageViewedAction();
        // Adds the page, its id and the fragment's edition guid to the base action; without a page
        // the base action is sent as it is.
        if (mContent != null && mContent.getPage() != null) {
            action.addParam(Action.ActionParam.PAGE, mContent.getPage());
            action.addParam(Action.ActionParam.PAGE_GUID, mContent.getPage().getId());
            action.addParam(Action.ActionParam.EDITION_GUID, mEditionGuid);
        }
        return action;
    }
}
