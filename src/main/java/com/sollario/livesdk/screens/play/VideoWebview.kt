/*
 * Shows a video's player page in a 16:9 web view; for a premium video a dimmed overlay covers it,
 * and a tap on that overlay sends a "MYACCOUNT" action event on the shared bus.
 */
package com.sollario.livesdk.screens.play

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.util.translation.TranslateString

/**
 * A video's player page ([url], e.g. a YouTube embed) in a 16:9 web view. A premium video is covered by
 * the paywall: a tap on it asks for an account.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun VideoWebview(isPremium: Boolean, url: String, modifier: Modifier, navController: NavHostController?) {
    Box(modifier = modifier.aspectRatio(16f / 9f)) {
        // The factory runs only when the view first enters composition and no update block is
        // given, so a later change of url does not reload the page.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    // With a WebViewClient set, links followed inside the player load in this view
                    // instead of going to another app.
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            },
            modifier = Modifier.matchParentSize()
        )
        // Drawn after the web view in the same Box, the overlay sits on top and its clickable
        // takes the taps.
        if (isPremium) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color(0xCC000000))
                    .clickable { ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT")) },
                contentAlignment = Alignment.Center
            ) {
                Text(text = TranslateString.getTranslation("subscribeNow"), color = Color.White)
            }
        }
    }
}
