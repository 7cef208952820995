/*
 * Shows a full-screen loading state: a spinner centred both ways, with an optional caption below
 * it in the palette's main text colour.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/** A centred progress indicator, with the message under it when one is given. */
@Composable
fun LoadingScreen(message: String? = null) {
    // fillMaxSize with centred arrangement and alignment places the spinner and caption as one
    // group in the middle of the available space.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
        // With a null message no Text is composed and only the spinner is centred; an empty string
        // still composes a Text, which keeps its 16 dp top padding.
        message?.let {
            Text(it, modifier = Modifier.padding(top = 16.dp), color = LocalCustomColorPalette.current.textColor)
        }
    }
}
