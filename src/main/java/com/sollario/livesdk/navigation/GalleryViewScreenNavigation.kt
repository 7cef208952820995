/*
 * Builds the full-screen gallery from serialized article images. One pager state is shared by the
 * pages and by the page dots, so both follow the same page. Two remembered flags, captions-visible
 * and zoomed, are flipped by the zoomable image's callbacks. The pager reads the zoomed flag, and
 * the caption overlay reads the other.
 */
package com.sollario.livesdk.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.article.ImagesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.gallery.galleryBackIcon
import com.sollario.livesdk.gallery.BreadCrumbs
import com.sollario.livesdk.gallery.ZoomableImage

/**
 * The gallery route: the given images in a pager from [startIndex], each zoomable (double tap; pinch and pan
 * once zoomed, when the pager stops swiping); a tap shows or hides the image's caption and the page dots below
 * it; back calls [onBack]. [overrideName] (the article's section name) is not shown.
 */
@Composable
fun GalleryViewScreenNavigation(items: List<SollaRioImages>, overrideName: String, startIndex: Int, onBack: () -> Unit) {
    // Each image maps field for field to thumbnail, full image and caption.
    val images = items.map { ImagesItem(it.thumbnailImage, it.image, it.imageCaption) }
    // The start index is clamped to the pages, so startIndex 7 with 3 images opens page 2. The
    // upper bound is forced to at least 0 because coerceIn throws when max is below min, which an
    // empty list would cause.
    val pagerState = rememberPagerState(initialPage = startIndex.coerceIn(0, (images.size - 1).coerceAtLeast(0)), pageCount = { images.size })
    // Keyed on a constant, so the entry event is sent once when the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(true) {
        ActionEventBus.sendActionEvent(ActionEvent("ImageGallery", hashMapOf("screen_entry" to "true")))
    }
    BackHandler(onBack = onBack)
    val captionsVisible = remember { mutableStateOf(true) }
    val isZoomed = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Swiping is turned off while zoomed, so drags pan the image instead of changing pages.
        // Pages sit 52dp in from the top and bottom.
        HorizontalPager(state = pagerState, modifier = Modifier.padding(vertical = 52.dp), userScrollEnabled = !isZoomed.value) { page ->
            Box(Modifier.fillMaxSize()) {
                // The second callback gets the scale, and anything above 1 counts as zoomed.
                ZoomableImage(pagerState, page, images, { captionsVisible.value = !captionsVisible.value }, { isZoomed.value = it > 1 })
            }
        }
        Box(Modifier.align(Alignment.BottomCenter)) {
            // The caption and the page dots are shown and hidden together by one tap flag.
            AnimatedVisibility(visible = captionsVisible.value) { BreadCrumbs(images, pagerState) }
        }
        // Drawn last in the Box, so the button sits above the pager.
        IconButton(onClick = onBack, modifier = Modifier.padding(start = 12.dp, top = 12.dp), content = galleryBackIcon)
    }
}
