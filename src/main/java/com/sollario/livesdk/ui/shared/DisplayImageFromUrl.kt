package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/**
 * Loads an image from its URL with Glide. Until it arrives (or when it fails) the space shows the
 * placeholder drawable when one is given, else the palette's placeholder colour. [isSmall] is taken
 * from the callers that pass it and changes nothing.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun DisplayImageFromUrl(
    imageUrl: String?,
    modifier: Modifier = Modifier,
    isSmall: Boolean = false,
    contentScale: ContentScale = ContentScale.Crop,
    placeholderRes: Int? = null
) {
    GlideImage(
        model = imageUrl,
        contentDescription = null,
        modifier = modifier.background(LocalCustomColorPalette.current.placeHolderColor),
        contentScale = contentScale,
        loading = placeholderRes?.let { placeholder(it) },
        failure = placeholderRes?.let { placeholder(it) }
    )
}
