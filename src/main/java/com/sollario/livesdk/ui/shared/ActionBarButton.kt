/*
 * Draws a tappable 30 dp icon from a drawable resource id, tinted with the theme palette's icon
 * color.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@Composable
fun ActionBarButton(
    id: Int,
    function: () -> Unit
) {
    // Padding follows size, so the image gets the inner 30 by 20 dp, and clickable follows
    // padding, so only that inner area takes taps.
    Image(
        painter = painterResource(id = id),
        contentDescription = null,
        colorFilter = ColorFilter.tint(LocalCustomColorPalette.current.iconColor),
        modifier = Modifier
            .size(30.dp)
            .padding(vertical = 5.dp, horizontal =  0.dp)
            .clickable { function() }
    )
}
