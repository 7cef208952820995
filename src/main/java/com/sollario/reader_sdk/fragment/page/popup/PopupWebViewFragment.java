package com.sollario.reader_sdk.fragment.page.popup;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.observablewebview.PSObservableWebView;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.utilities.NetworkUtils;

/**
 * A web page in a fragment. Arguments: "url", "arg_contentType" ("webview" to load the URL,
 * "html" to show "htmlContent" with the URL as its base); HTML handed over by the courier is shown
 * in place of the URL. Links that leave the page go through overrideUrl. Without a connection the
 * offline text shows instead of the web view.
 */
public class PopupWebViewFragment extends BaseFragment {
    public static final String ARG_URL = "url";
    public static final String ARG_CONTENT_TYPE = "arg_contentType";
    public static final String ARG_HTML_CONTENT = "htmlContent";
    public static final String ARG_ARTICLE_ID = "popupContent";
    public static final String ARG_FORCE_ENABLE_COOKIES = "forceEnableCookies";

    protected PSObservableWebView mWebView;
    protected View mOfflineView;
    protected String mUrl;
    protected String mArticleId;
    protected String mContentType;
    protected String mHtmlContent;
    protected String pageType;
    protected boolean mForceEnableCookies;
    protected int mCurrentOrientation;
    protected final Handler mUIHandler = new Handler(Looper.getMainLooper());
    protected LoadingCallback webViewLoadListener;
    protected LoadingCallback webViewContentLoadListener;
    protected PopupPageFragment.ArticleInteractionListener mArticleInteractionListener;
    /** Whether the first load has been reported (to webViewLoadListener). */
    protected boolean mFirstLoadDone;

    @Override
    protected int getLayout() {
        return R.layout.reader_sdk_fragment_webview;
    }

    public PSObservableWebView getWebView() {
        return mWebView;
    }

    public void setWebViewLoadListener(LoadingCallback listener) {
        webViewLoadListener = listener;
    }

    /** Told each time the page's content has loaded. */
    public void setWebViewContentLoadListener(LoadingCallback listener) {
        webViewContentLoadListener = listener;
    }

    public void setArticleInteractionListener(PopupPageFragment.ArticleInteractionListener listener) {
        mArticleInteractionListener = listener;
    }

    /** The next load counts as a first load again. */
    public void resetFirstLoad() {
        mFirstLoadDone = false;
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args != null) {
            mUrl = args.getString(ARG_URL);
            mContentType = args.getString(ARG_CONTENT_TYPE);
            mHtmlContent = args.getString(ARG_HTML_CONTENT);
            mArticleId = args.getString(ARG_ARTICLE_ID);
            mForceEnableCookies = args.getBoolean(ARG_FORCE_ENABLE_COOKIES, false);
        }
        pageType = mContentType;
    }

    @Override
    protected void setupViews(View rootView) {
        super.setupViews(rootView);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        mWebView = rootView.findViewById(R.id.reader_sdk_webView);
        mOfflineView = rootView.findViewById(R.id.offlineText1);
        setupWebSettings();
        setupCookies();
        setupOfflineView();
        mWebView.setOnScrollChangeListener((v, scrollX, scrollY, oldX, oldY) -> onWebViewScroll(scrollX, scrollY, oldX, oldY));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrl(view, request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished(view, url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                PopupWebViewFragment.this.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame() && webViewLoadListener != null) {
                    mFirstLoadDone = true;
                    webViewLoadListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, PopupWebViewFragment.this.getClass().getSimpleName()));
                }
            }
        });
    }

    protected void setupWebSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /** Third-party cookies only when asked for ("forceEnableCookies"). */
    protected void setupCookies() {
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, mForceEnableCookies);
    }

    /** Prepares the text shown when offline. */
    protected void setupOfflineView() {
        if (mOfflineView != null) mOfflineView.setVisibility(View.GONE);
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        loadContent();
    }

    /**
     * Shows the HTML handed over by the courier or given as "htmlContent", or else the URL.
     */
    public void loadContent() {
        if (mWebView == null) return;
        Object courierContent = getArguments() == null || ReaderManagerInstance.getInstance() == null ? null
                : ReaderManagerInstance.getInstance().getCourierManager().obtainObjectFromBundle(getArguments());
        String html = courierContent instanceof String && !"webview".equals(mContentType) ? (String) courierContent
                : "html".equals(mContentType) ? mHtmlContent : null;
        if (html != null) {
            showHideWebView(true);
            mWebView.loadDataWithBaseURL(mUrl, html, "text/html", "UTF-8", null);
        } else {
            loadUrl();
        }
    }

    /** Loads the URL, or shows the offline text without a connection. */
    protected void loadUrl() {
        if (TextUtils.isEmpty(mUrl)) return;
        if (NetworkUtils.isConnected(getContext())) {
            showHideWebView(true);
            mWebView.loadUrl(mUrl);
        } else {
            showOfflineView();
        }
    }

    protected void showHideWebView(boolean show) {
        if (mWebView != null) mWebView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (mOfflineView != null && show) mOfflineView.setVisibility(View.GONE);
    }

    protected void showOfflineView() {
        showHideWebView(false);
        if (mOfflineView != null) mOfflineView.setVisibility(View.VISIBLE);
    }

    /** A page has loaded. */
    protected void pageFinished(WebView view, String url) {
        if (!mFirstLoadDone) {
            mFirstLoadDone = true;
            if (webViewLoadListener != null) webViewLoadListener.loaded(true);
        }
        if (webViewContentLoadListener != null) webViewContentLoadListener.loaded(true);
    }

    /** The page was zoomed. */
    protected void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    /** The page was scrolled. */
    protected void onWebViewScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }

    /** The query parameter added to links opened outside the app, null for none. */
    protected String getExternalQueryParam() {
        return null;
    }

    /** Whether this fragment handles the link itself (true) or the web view follows it (false). */
    protected boolean overrideUrl(WebView view, Uri uri) {
        return false;
    }
}
