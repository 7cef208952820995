package com.sollario.reader_sdk.fragment.page.popup;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * "html" to show "htmlContent" with the URL as its base). Links that leave the page go through
 * overrideUrl. Without a connection the offline text shows instead of a web page.
 */
public class PopupWebViewFragment extends BaseFragment {
    public static final String ARG_URL = "url";
    public static final String ARG_CONTENT_TYPE = "arg_contentType";
    public static final String ARG_HTML_CONTENT = "htmlContent";

    protected PSObservableWebView mWebView;
    protected View mOfflineView;
    protected String mUrl;
    protected String mContentType;
    protected String mHtmlContent;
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
        }
    }

    @Override
    protected void setupViews(View rootView) {
        super.setupViews(rootView);
        mWebView = rootView.findViewById(R.id.reader_sdk_webView);
        mOfflineView = rootView.findViewById(R.id.offlineText1);
        setupWebSettings();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrl(view, request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame() && webViewLoadListener != null) {
                    webViewLoadListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, getClass().getSimpleName()));
                }
            }
        });
    }

    protected void setupWebSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        loadContent();
    }

    /**
     * Shows the HTML handed over by the courier or given as "htmlContent", or the URL; without a
     * connection the offline text.
     */
    public void loadContent() {
        if (mWebView == null) return;
        Object courierContent = getArguments() == null || ReaderManagerInstance.getInstance() == null ? null
                : ReaderManagerInstance.getInstance().getCourierManager().obtainObjectFromBundle(getArguments());
        if (courierContent instanceof String && !"webview".equals(mContentType)) {
            showOfflineView(false);
            mWebView.loadDataWithBaseURL(mUrl, (String) courierContent, "text/html", "UTF-8", null);
        } else if ("html".equals(mContentType) && mHtmlContent != null) {
            showOfflineView(false);
            mWebView.loadDataWithBaseURL(mUrl, mHtmlContent, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(mUrl)) {
            boolean online = NetworkUtils.isConnected(getContext());
            showOfflineView(!online);
            if (online) mWebView.loadUrl(mUrl);
        }
    }

    protected void showOfflineView(boolean offline) {
        if (mOfflineView != null) mOfflineView.setVisibility(offline ? View.VISIBLE : View.GONE);
        if (mWebView != null) mWebView.setVisibility(offline ? View.GONE : View.VISIBLE);
    }

    /** A page has loaded. */
    protected void pageFinished(WebView view, String url) {
        if (!mFirstLoadDone) {
            mFirstLoadDone = true;
            if (webViewLoadListener != null) webViewLoadListener.loaded(true);
        }
        if (webViewContentLoadListener != null) webViewContentLoadListener.loaded(true);
    }

    /** Whether this fragment handles the link itself (true) or the web view follows it (false). */
    protected boolean overrideUrl(WebView view, Uri uri) {
        return false;
    }
}
