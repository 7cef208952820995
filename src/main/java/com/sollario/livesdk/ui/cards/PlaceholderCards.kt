/*
 * Placeholder layouts drawn in the palette's placeholder colour while a feed's cards load: one for
 * a two-article row and one for an author column entry.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/** Grey blocks in the place of a two-article row while its cards load. */
@Composable
fun EmptyVerticalSideBySide() {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        // Both columns take weight 1f and so split the row evenly; the second pads its start by
        // 8dp inside its share, e.g. 164dp columns give blocks 164dp and 156dp wide.
        repeat(2) { i ->
            Column(modifier = Modifier.weight(1f).padding(start = if (i == 0) 0.dp else 8.dp)) {
                Spacer(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(LocalCustomColorPalette.current.placeHolderColor))
                // Padding comes before height and background, so the spacer is 24dp tall but only
                // its lower 16dp is coloured, leaving a gap under the image block.
                Spacer(Modifier.fillMaxWidth().padding(top = 8.dp).height(16.dp).background(LocalCustomColorPalette.current.placeHolderColor))
            }
        }
    }
}

/** Grey blocks in the place of an author column entry while its cards load. */
@Composable
fun BlankAuthorColumnCard() {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        // Clipping before the background makes the 49dp avatar block a filled circle.
        Spacer(Modifier.size(49.dp).clip(CircleShape).background(LocalCustomColorPalette.current.placeHolderColor))
        Spacer(Modifier.weight(1f).padding(start = 16.dp).height(40.dp).background(LocalCustomColorPalette.current.placeHolderColor))
    }
}
