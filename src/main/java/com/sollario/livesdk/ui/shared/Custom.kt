/*
 * Draws a horizontal divider as a Spacer filled with a colour. Its colour default comes from the
 * theme's custom palette, read through a composition local.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@Composable
fun CustomDivider(
    horizontal: Int = 16, color: Color = LocalCustomColorPalette.current.dividerColor, thickness: Dp = 2.dp, customModifier: Modifier = Modifier
) {
    // The caller's modifier comes first, and padding is applied before the size and background, so
    // the coloured bar is inset. With the defaults, 16dp on each side stays blank and a 2dp-high
    // bar fills the width between.
    Spacer(
        modifier = customModifier
            .padding(horizontal = horizontal.dp)
            .fillMaxWidth()
            .height(thickness)
            .background(color)
    )
}
