/*
 * Renders a collapsible font-size control for the article viewer: while the view model's
 * showSlider is true, an animated row shows a small label, a five-stop slider and a large label.
 * The slider reads and writes the view model's sliderPosition, so the view model holds the chosen
 * value. VerticalLines draws the visible tick marks behind the slider, and customSliderColors
 * hides the slider's own ticks, so the two must agree on five positions.
 */
package com.sollario.livesdk.screens.articleviewerscreen

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

@SuppressLint("FlowOperatorInvokeDuringComposition")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FontSlider(viewModel: ArticleViewerViewModel) {
    val context = LocalContext.current

    // Entering fades in over 500 ms while growing from the top; exiting fades out over 500 ms
    // while shrinking toward the bottom.
    AnimatedVisibility(
        visible = viewModel.showSlider,
        enter = fadeIn(
            animationSpec = tween(500)
        ) + expandVertically(expandFrom = Alignment.Top),
        exit = fadeOut(animationSpec = tween(500, easing = FastOutLinearInEasing)) + shrinkVertically(
            shrinkTowards = Alignment.Bottom
        )
    ) {
        Row(
            modifier = Modifier
                .background(Color(android.graphics.Color.parseColor("#fefefe")))
                .clipToBounds(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The small label appears only when a translation is returned; the right-hand label
            // uses the same string resource, differing only in size.
            TranslateString.getTranslation(stringResource(R.string.ps_A))?.let {
                Text(it, modifier = Modifier.padding(12.dp),
                    color = LocalCustomColorPalette.current.grayTextColor,
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // weight(1f) gives the slider area all width left after the two labels, and both
            // children are centred in this Box so the lines sit under the track.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Only the list size matters here, since the strings are never drawn; five entries
                // give five lines, one per slider stop.
                VerticalLines(dates = listOf("1", "2", "3", "4", "5"))
                // steps = 3 adds three stops between the ends of 3f..15f, giving five evenly
                // spaced values: 3, 6, 9, 12 and 15.
                Slider(
                    value = viewModel.sliderPosition,
                    onValueChange = { viewModel.sliderPosition = it },
                    modifier = Modifier
                        .fillMaxWidth(),
                    steps = 3,
                    track = { sliderState ->
                        SliderDefaults.Track(
                            sliderState = sliderState,
                            colors = customSliderColors(),
                        )
                    },
                    valueRange = 3f..15f,
                )
            }
            Text(TranslateString.getTranslation(stringResource(R.string.ps_A)).toString(), modifier = Modifier.padding(12.dp),
                color = LocalCustomColorPalette.current.grayTextColor,
                fontSize = 24.sp,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * Gray tracks on both sides of the thumb plus transparent tick colors hide the built-in step
 * marks, leaving the drawn lines as the visible ticks.
 */
@Composable
fun customSliderColors() =
    SliderDefaults.colors(
        thumbColor = MaterialTheme.colorScheme.primary,
        activeTrackColor = Color.Gray,
        activeTickColor = LocalCustomColorPalette.current.transparentColor,
        inactiveTrackColor = Color.Gray,
        inactiveTickColor = LocalCustomColorPalette.current.transparentColor,
    )

/**
 * Draws one gray vertical line per list entry across a 20 dp strip, spaced evenly between 10 dp
 * insets on each side.
 */
@Composable
fun VerticalLines(dates: List<String>) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        val density = LocalDensity.current
        // Canvas drawing works in pixels, so the inset is converted with the current density.
        val drawPadding = with(density) { 10.dp.toPx() }

        Canvas(modifier = Modifier.fillMaxSize()) {
            val canvasHeight = size.height
            val totalWidth = size.width
            val drawableWidth = totalWidth - 2 * drawPadding
            // Example: a 300 px canvas with a 30 px inset leaves 240 px; five entries give 60 px
            // spacing, so lines fall at x = 30, 90, 150, 210 and 270.
            val spacing = drawableWidth / (dates.size - 1)

            dates.forEachIndexed { index, _ ->
                val x = drawPadding + spacing * index
                drawLine(
                    color = Color.Gray,
                    start = Offset(x, 0f),
                    end = Offset(x, canvasHeight),
                    strokeWidth = 2f
                )
            }
        }
    }
}
