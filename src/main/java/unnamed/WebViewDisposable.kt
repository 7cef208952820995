/*
 * On effect disposal, clears the web view's current URL and the SDK's last opened article.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.screens.play.WebViewState

class WebViewDisposable(private val webViewState: WebViewState) :
    DisposableEffectResult {
    override fun dispose() {
        webViewState.currentUrl = ""
        SollaRioSdk.lastOpenedArticle = null
    }
}
