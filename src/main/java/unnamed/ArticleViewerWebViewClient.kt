package unnamed

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel
import com.sollario.timessdk.SdkManagerInstance

class ArticleViewerWebViewClient(
    private val viewModel: ArticleViewerViewModel,
    private val context: Context,
    private val fontSize: () -> Float
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ): Boolean {
        val url = request.url
        // The !! throws for a URL without a scheme. The contains check matches both http and
        // https.
        val scheme = request.url.scheme!!
        return if (scheme.contains("http")) {
            val isArticleUrl = isArticleUrl(url)
            // Article links get the device id appended when the user is logged in
            val isLoggedIn = isArticleUrl &&
                    (SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn == true)
            if (isLoggedIn) {
                viewModel.openUrl(
                    url.buildUpon().appendQueryParameter("deviceId", viewModel.deviceId)
                        .build().toString(), context
                )
            } else {
                viewModel.openUrl(url.toString(), context)
            }
            true
        } else if (request.url.toString() == "app://gallery") {
            viewModel.galleryPressed("")
            true
        } else if (request.url.toString() == "app://subscribe") {
            viewModel.subscribePressed()
            true
        } else if (request.url.toString() == "app://login") {
            viewModel.loginPressed()
            true
        } else if (request.url.toString() == "app://back") {
            true
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }

    private fun isArticleUrl(url: Uri): Boolean {
        val base = viewModel.appConfig?.app?.articlebaseurl
        if (base.isNullOrBlank()) return false
        // Without "://", Uri.parse treats the whole base as a path and finds no host, so https is
        // prepended first.
        val baseUri = Uri.parse(if (base.contains("://")) base else "https://$base")
        val baseHost = baseUri.host ?: return false
        val host = url.host ?: return false
        // Hosts match case-insensitively, and the path check is a plain string prefix, so a base
        // path /articles also matches /articles-old.
        return host.equals(baseHost, ignoreCase = true) &&
                (url.path ?: "").startsWith(baseUri.path ?: "")
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?
    ) {
        // fontSize is read at every page finish, so each load uses the current size.
        view?.loadUrl("javascript:multiplyFontSize(${fontSize()})")
        // Forwards window message events as JSON strings to a JavaScript interface named Android,
        // which must exist on this web view.
        view?.loadUrl("javascript:(function() {function receiveMessage(event) {\nAndroid.receiveMessage(JSON.stringify(event.data));\n}" +
                "window.addEventListener(\"message\", receiveMessage, false);})()")
    }
}
