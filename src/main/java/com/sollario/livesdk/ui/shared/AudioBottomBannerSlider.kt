/*
 * Draws a full-width progress slider for the audio banner, placing position t within a range that
 * ends at duration newDur. Its value-change handler and thumb slot are empty, so dragging changes
 * nothing and it works only as a display.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.sollario.livesdk.ui.theme.localCustomColorPalette

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AudioBottomBannerSlider(
    t: Float,
    prime: Color,
    newDur: Float,
) {
    // The filled part of the track uses prime while the rest uses the theme's gray, so the split
    // shows how far t has progressed.
    Slider(
        value = t,
        onValueChange = {
        },
        colors = SliderDefaults.colors(
            thumbColor = prime,
            activeTrackColor = prime,
            inactiveTrackColor = localCustomColorPalette.current.uniqueGrayColor
        ),
        thumb = {
        },
        // A negative duration (unknown length) leaves the range open
        valueRange = 0.0f..(if (newDur < 0f) Float.MAX_VALUE else newDur),
        modifier = Modifier.fillMaxWidth()
    )
}
