/*
 * Draws a clickable icon from a drawable resource id, sized to the given width and height, and
 * runs the supplied callback on each tap.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ButtonIcons(resource: Int, width: Dp, height: Dp, clickEvent: () -> Unit) {
    Icon(
        painter = painterResource(id = resource),
        contentDescription = "",
        modifier = Modifier
            .size(width, height)
            .padding(end = 0.dp)
            .clickable {
                clickEvent()
            }
    )
}
