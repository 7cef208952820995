package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import kotlin.jvm.internal.Ref

@Composable
internal fun AudioBottomBannerSlider(
    t: Ref.FloatRef,
    prime: Color,
    newDur: Float,
) {
    // The slider only displays progress: drags are ignored, no thumb is drawn, and the value comes
    // from t alone.
    Slider(
        value = t.element,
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
