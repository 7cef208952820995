/*
 * Shows a feed card's web page, loaded from the card's webUrl, in a full-width web view fixed at
 * 300dp high.
 */
package com.sollario.livesdk.ui.cards

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.sollario.livesdk.data.model.ArticleCardData

/** A feed card that shows the web page its card config names. */
@Composable
fun WebViewCard(card: ArticleCardData) {
    // Only the factory loads the page, so the URL is read once when the view is created and not
    // again on recomposition.
    AndroidView(
        modifier = Modifier.fillMaxWidth().height(300.dp),
        factory = { context ->
            WebView(context).apply {
                webViewClient = WebViewClient()
                settings.javaScriptEnabled = true
                loadUrl(card.webUrl)
            }
        }
    )
}
