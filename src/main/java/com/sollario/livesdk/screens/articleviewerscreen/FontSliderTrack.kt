/*
 * Draws the slider track for a font-size slider, using the shared custom slider colours and the
 * caller's slider state.
 */
package com.sollario.livesdk.screens.articleviewerscreen

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FontSliderTrack(sliderState: SliderState) {
    val colors = customSliderColors()
    SliderDefaults.Track(
        sliderState = sliderState,
        modifier = Modifier.scale(scaleX = 1f, scaleY = 0.3f),
        colors = colors
    )
}
