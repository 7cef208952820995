/*
 * Shows an episode's header in a vertical, horizontally centred column that fills the width. The
 * stack runs top to bottom: a square cover image loaded by Glide from the episode's image URL, a
 * gap, the episode description converted from HTML to plain text, and a thick coloured divider.
 */
package com.sollario.livesdk.screens.podcast.components

import android.text.Html

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PodcastFeedHeader(item: PodcastEpisode) {
    // Html.fromHtml parses the markup and entities, and the toString call below keeps only the
    // plain text, so links and styling are dropped.
    val spanned = Html.fromHtml(item.description, Html.FROM_HTML_MODE_LEGACY)

    Column(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ContentScale.Crop fills the 106dp square and crops whatever part of the image falls
        // outside it.
        GlideImage(
            model = item.imageUrl,
            contentDescription = "",
            modifier = Modifier.size(106.dp),
            contentScale = ContentScale.Crop
        )

        Spacer(modifier = Modifier.size(16.dp))

        Text(
            text = spanned.toString(),
            modifier = Modifier.padding(8.dp),
            fontSize = 14.sp,
            style = MaterialTheme.typography.bodyMedium
        )

        // Padding comes before height and background, so the 8dp vertical space sits outside the
        // band and only the 6dp band is painted with the palette's divider colour.
        Spacer(
            modifier = Modifier
                .padding(
                    horizontal = 0.dp,
                    vertical = 8.dp
                )
                .fillMaxWidth()
                .height(6.dp)
                .background(LocalCustomColorPalette.current.dividerColor),
        )


    }
}
