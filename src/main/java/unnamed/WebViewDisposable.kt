package unnamed

import androidx.compose.runtime.DisposableEffectResult
import com.sollario.livesdk.SollaRioSdk
import kotlin.jvm.internal.Ref

class WebViewDisposable(private val webViewState: Ref.ObjectRef<WebViewState>) :
    DisposableEffectResult {
    /**
     * Clearing lastOpenedArticle lets the page collector track a view again when the same article
     * is next shown.
     */
    override fun dispose() {
        webViewState.element.currentUrl = ""
        SollaRioSdk.lastOpenedArticle = null
    }
}
