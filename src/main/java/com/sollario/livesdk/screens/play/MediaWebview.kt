/*
 * Shows a web page at a given address inside a Compose screen, with a centered spinner until
 * loading finishes. A remembered flag starts true and is cleared only by the WebView client's
 * page-finished callback, which makes Compose recompose and drop the spinner. The WebView is built
 * once in the AndroidView factory with scripting, DOM storage and fit-to-width settings, and the
 * update block attaches the client before calling loadUrl.
 */
package com.sollario.livesdk.screens.play

import android.graphics.Bitmap
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaWebview(url: String) {
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()

    // remember keeps the flag across recompositions, so the spinner shows from the first
    // composition until the first finished page.
    var displayLoader by remember { mutableStateOf(true) }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
    ) { innerPadding ->
        // Show loader if page is not yet loaded
        if (displayLoader) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
        val context = LocalContext.current


        Column {
            // innerPadding keeps the WebView clear of the Scaffold's reserved areas; the page sits
            // in the list's single item.
            LazyColumn(modifier = Modifier.padding(innerPadding)) {
                item {
                    // The factory creates the WebView once; update then runs against that same
                    // instance.
                    AndroidView(factory = { context ->
                        WebView(context).apply {
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            // Together with useWideViewPort, this zooms the page out so its full
                            // width fits the view.
                            settings.loadWithOverviewMode = true
                            settings.useWideViewPort = true
                            // Cached resources are used even when stale, going to the network only
                            // when nothing is cached.
                            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                        }
                    }, update = { webView ->
                        Modifier
                            .clip(RectangleShape)
                            .fillMaxSize()

                        webView.webViewClient =  object: WebViewClient() {
                            // The client is assigned before loadUrl below, so the load started
                            // there reports its finish here.
                            override fun onPageFinished(view: WebView?, s: String?) {
                                // Writing this state recomposes MediaWebview and removes the
                                // spinner Box.
                                displayLoader = false  // Hide loader
                                super.onPageFinished(view, s)
                            }

                            override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
                                super.onPageStarted(view, s, bitmap)
                            }
                        }

                        webView.loadUrl(url)
                    })
                }
            }
        }
    }
}
