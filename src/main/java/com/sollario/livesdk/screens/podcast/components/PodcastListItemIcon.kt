/*
 * Shows a fixed headphones icon at 18 dp, tinted with the custom palette's icon color. An object
 * with an operator invoke lets callers write PodcastListItemIcon() like a plain composable
 * function.
 */
package com.sollario.livesdk.screens.podcast.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.localCustomColorPalette

object PodcastListItemIcon {
    /**
     * Reads the palette through its composition local, so it must run inside a composition that
     * provides it.
     */
    @Composable
    operator fun invoke(){
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.headphones),
            contentDescription = "Download",
            modifier = Modifier
                .size(18.dp),
            tint = localCustomColorPalette.current.iconTintColor
        )
    }
}
