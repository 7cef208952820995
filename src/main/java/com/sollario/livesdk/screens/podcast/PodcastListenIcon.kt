/*
 * Draws the headphones vector resource as a small icon with the accessibility label "Listen",
 * tinted from the custom color palette.
 */
package com.sollario.livesdk.screens.podcast

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@Composable
fun PodcastListenIcon() {
    // Size comes before padding, so the box stays 24dp and the headphones are drawn in the inner
    // 16dp (24 minus 4 on each side).
    Icon(imageVector = ImageVector.vectorResource(R.drawable.headphones),
        contentDescription = "Listen",
        modifier = Modifier
            .size(24.dp)
            .padding(4.dp),
        tint = LocalCustomColorPalette.current.iconTintColor)
}
