/*
 * Draws a 2dp horizontal rule in the palette's divider color to separate rows in a lazy list.
 */
package com.sollario.livesdk.screens.podcast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/**
 * As a LazyItemScope extension, it can only be called from inside a lazy list item.
 */
@Composable
fun LazyItemScope.PodcastViewerDivider() {
    Divider(
        color = LocalCustomColorPalette.current.dividerColor,
        thickness = 2.dp
    )
}
