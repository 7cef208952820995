/*
 * Shows a full-screen image gallery on a black background, built from a list that a view model
 * loads out of a URL-encoded JSON argument. GalleryScreen asks the model to fetch the images once
 * and observes its images LiveData. That list sizes a HorizontalPager, and each page holds a
 * ZoomableImage above a BreadCrumbs caption and page-dot overlay. ZoomableImage reports taps and
 * scale changes back through callbacks: a tap toggles the overlay, and any scale above 1 turns off
 * pager swiping. On entry an ImageGallery action event is posted to ActionEventBus.
 */
package com.sollario.livesdk.gallery

import android.text.Html
import android.widget.TextView
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.article.ImagesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import java.net.URLDecoder
import java.util.HashMap
import kotlinx.coroutines.launch

/**
 * imageIndex must be non-null and parse as an Int, because it is forced with !! and toInt() to
 * pick the first page; sectionName is passed unchanged to the model's fetch.
 */
@Composable
fun GalleryScreen(imageJson: String, sectionName: String?, imageIndex:String? = "0"){

    // remember keeps one view model from the SDK container's factory for as long as this screen
    // stays in composition, rather than creating one on every recomposition.
    val model = remember { SollaRioSdk.getSollaRioSdkContainer().galleryViewModelFactory.create() }

    // The argument arrives URL-encoded, so it is decoded as UTF-8 before the model parses it.
    val json = URLDecoder.decode(imageJson, "UTF-8")

    val images = model.images.observeAsState()
    // The pageCount lambda reads the observed list, so the page count follows each new emission
    // and is 0 while no list has arrived.
    val pagerState = rememberPagerState(
        initialPage = imageIndex!!.toInt(),
        pageCount = {
            images?.value?.size ?: 0
        }
    )
    // Flipped by single taps on an image; it drives the AnimatedVisibility around the caption
    // overlay.
    val breadCrumbVisible = remember { mutableStateOf(true) }
    // True while the current image's scale is above 1, which turns off pager swiping and the page
    // reset below.
    val isZoomed = remember { mutableStateOf(false) }

    // Keyed on a constant, so it runs once per entry into composition: it starts the fetch, then
    // sends ActionEvent("ImageGallery") with screen_entry set to "true".
    LaunchedEffect(true) {
        model.fetchImages(json,sectionName)
        val params = HashMap<String, String>()
        params["screen_entry"] = "true"
        ActionEventBus.sendActionEvent(ActionEvent("ImageGallery", params))
    }

    val scope = rememberCoroutineScope()
    DisposableEffect(Unit) {
        onDispose { }
    }

    Column(modifier = Modifier
        .fillMaxSize()
        .background(color = Color.Black)) {

        // With no dispatcher owner in scope this is null, and the back button does nothing.
        val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
        val onBackPressed = remember { { dispatcher?.onBackPressed() } }
        IconButton(
            onClick = {
                      dispatcher?.onBackPressed()
            },
            modifier = Modifier
                .padding(start = 24.dp, top = 24.dp)
                .size(16.dp)
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = "close image gallery"
            )
        }
    }
    // Nothing past the back button is drawn until the model emits a non-empty list.
    images.value?.let { it ->
        if (it.isNotEmpty()) {

            // This runs whenever the number of images changes. If the list has shrunk
            // below the current page, for example to 3 items while on page 5, the pager returns to
            // page 0.
            LaunchedEffect(it.size) {
                // Skipped while zoomed, so a list update does not scroll away the image the user
                // is panning.
                if (!isZoomed.value) {
                    val currentPage = pagerState.currentPage
                    pagerState.scrollToPage(if (currentPage >= images.value!!.size) 0 else currentPage)
                }
            }
            // Swiping is off while zoomed, so one-finger drags reach the image's transformable
            // modifier instead of turning the page.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.padding(vertical = 52.dp, horizontal = 0.dp),
                userScrollEnabled = !isZoomed.value
            ) { page ->
                Box(Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                    ) {
                        images.value?.let {
                            if (it.isNotEmpty()) {
                                // The first callback toggles the overlay. The second receives the
                                // new scale, and a value such as 1.5 sets isZoomed to true.
                                ZoomableImage(
                                    pagerState, page, it,
                                    {
                                        breadCrumbVisible.value = !breadCrumbVisible.value
                                    },
                                    {
                                        isZoomed.value = it > 1
                                    })
                            }
                        }
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                    ) {
                        AnimatedVisibility(
                            visible = breadCrumbVisible.value
                        ) {
                            // BreadCrumbs reads pagerState.currentPage rather than this page's
                            // index, so during a swipe both visible pages show the current page's
                            // caption.
                            BreadCrumbs(images.value, pagerState)
                        }
                    }
                }
            }
        }
    }



}

/**
 * Draws one page's image at full width, with a height of width times 0.74921876, and zooms and
 * pans it through graphicsLayer. scale and offset are held per page, and a scale of 1 means
 * unzoomed.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun ZoomableImage(pagerState: PagerState,
                          pageIndex:Int, images: List<ImagesItem>?,
                          updateBread:() -> Unit,
                          scaleUpdated:(Float) -> Unit) {

    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()

    ) {

        // constraints.maxWidth is in pixels, so the pan limits below are in pixels as well.
        val screenWidthDp = constraints.maxWidth
        val width = screenWidthDp.toFloat()
        // For example, 1080 px of width gives (1080 × 0.74921876).toInt() = 809 px, the same ratio
        // that the size modifier applies in dp.
        val newHeight = (width * 0.74921876f).toInt()
        // Panning is limited to half of the extra size the zoom adds. At scale 2 and 1080 px, maxX
        // is 1080 × 1 / 2 = 540, so x stays within ±540. Drag deltas are multiplied by the current
        // scale, and the limits use the scale from before this event's zoomChange.
        val state = rememberTransformableState { zoomChange, offsetChange, _ ->
                    val maxX = (screenWidthDp * (scale.floatValue - 1)) / 2
                    val maxY = (newHeight * (scale.floatValue - 1)) / 2

                    val tempX = (offset.value.x + (offsetChange.x * scale.floatValue))
                    val tempY = (offset.value.y + (offsetChange.y * scale.floatValue))

                    when {
                        //Prevents if too far right / left
                        tempX > maxX -> offset.value =
                            Offset(maxX.toFloat(), offset.value.y)
                        tempX < -maxX -> offset.value =
                            Offset(-maxX.toFloat(), offset.value.y)
                        else ->     offset.value = offset.value.copy(x = (tempX).toFloat())
                    }

                    when {
                        //prevents going too high too low
                        tempY > maxY -> offset.value =
                            Offset(offset.value.x, maxY.toFloat())
                        tempY < -maxY -> offset.value =
                            Offset(offset.value.x, -maxY.toFloat())
                        else ->     offset.value = offset.value.copy(y = (tempY).toFloat())
                    }

                    // The zoom is multiplied in after the pan has been clamped, and no bounds are
                    // applied to it here. The parent learns the new value so it can lock or unlock
                    // the pager.
                    scale.floatValue *= zoomChange
                    scaleUpdated(scale.floatValue)

            }
        // Keyed on Unit, so the gesture detector is installed once. A double tap sets the scale to
        // 2 only when it is exactly 1 and to 1 otherwise, and it always recentres the offset.
        val modifier =
            Modifier
                .pointerInput(key1 = Unit, block = {

                    detectTapGestures(onDoubleTap = {
                        scale.floatValue = if (scale.floatValue == 1f) 2f else 1f
                        offset.value = Offset.Zero
                        scaleUpdated(scale.floatValue)
                    }, onTap = {
                        updateBread.invoke()
                    }
                    )
                })
                .padding(bottom = 52.dp)
                .fillMaxWidth()
                .graphicsLayer {
                    // keep track of the scale and offset values in the state variables defined above and apply them here
                    scaleX = scale.floatValue
                    scaleY = scale.floatValue
                    translationX = offset.value.x
                    translationY = offset.value.y
                }
                .size(width = maxWidth, height = maxWidth * 0.74921876f)


        Column {
                // The transformable modifier is attached only while zoomed, so at scale 1 the
                // image does not take drag or pinch gestures and zooming starts with a double tap.
                val modifier = if (scale.floatValue > 1) modifier.transformable(state = state) else modifier
                //this also allows the pager to swipe through images
                GlideImage(
                    model = images?.get(pageIndex)?.image,
                    contentDescription = "",
                    modifier = modifier
                )


        }
    }
}

/**
 * Renders the current page's caption as HTML in a platform TextView. When there is more than one
 * image, it also draws a row of 16 dp dots with the current one highlighted.
 */
@Composable
internal fun BreadCrumbs(images: List<ImagesItem>?, pagerState: PagerState) {
    images?.let {
        if (it.isNotEmpty()) {

            val image = it[pagerState.currentPage]
            // A missing item or caption becomes an empty string, which renders as empty text.
            val captions = image?.imageCaption ?: ""
            // Legacy HTML mode produces a Spanned with styling spans, which is why an AndroidView
            // TextView shows it instead of a Compose text.
            val spanned = Html.fromHtml(captions, Html.FROM_HTML_MODE_LEGACY)
            // The factory creates the TextView once. update runs again when spanned changes, so
            // swiping replaces the text in the same view.
            AndroidView(
                factory = { context -> TextView(context) },
                modifier = Modifier
                    .fillMaxWidth().padding(16.dp),
                update = { breadCrumbs -> breadCrumbs.text = spanned},

            )
            // A fixed 32 dp gap separates the caption from the dots.
            Spacer(modifier = Modifier.size(32.dp))
            // A single image gets no page dots.
            if (it.size > 1) {
                Row(
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top

                ) {
                    //Add Navigation pages
                    for (i in 0 until pagerState.pageCount) {
                        // The dot count follows pagerState.pageCount, which equals the list size.
                        // Colours come from LocalCustomColorPalette, active for currentPage and
                        // inactive for every other dot.
                        val color = if (pagerState.currentPage == i) LocalCustomColorPalette.current.activePageColor else LocalCustomColorPalette.current.inActivePageColor
                        Box(modifier = Modifier
                            .padding(2.dp)
                            .clip(shape = CircleShape)
                            .background(color = color)
                            .size(16.dp))

                    }
                }
            }

        }
    }
}
