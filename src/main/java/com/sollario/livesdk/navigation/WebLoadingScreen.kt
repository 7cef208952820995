package com.sollario.livesdk.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sollario.livesdk.screens.WebviewLoader

/** The web-view puzzle page of the webviewloader route; back (when [backEnabled]) runs [onBack]. */
@Composable
fun WebLoadingScreen(url: String?, heading: String?, subHeading: String?, backEnabled: Boolean, onBack: () -> Unit) {
    BackHandler(enabled = backEnabled) { onBack() }
    WebviewLoader(Modifier.fillMaxSize(), url, heading, subHeading)
}
