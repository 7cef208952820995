/*
 * Draws an indeterminate circular spinner: a light gray full ring with a colored arc of fixed
 * sweep that circles it endlessly. An infinite transition drives the arc's start angle, and the
 * Canvas reads the animated value to redraw each frame. progressSemantics marks the canvas as
 * indeterminate progress for accessibility.
 */
package com.sollario.livesdk.screens.podcast.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DownloadIndicator(
    size: Dp = 32.dp,
    sweepAngle: Float = 90f,
    color: Color = MaterialTheme.colorScheme.primary,
    strokeWidth: Dp = 4.dp
) {
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // Whole degrees from 0 to 360 over 1100 ms with linear easing, restarting at 0, give one full
    // turn per 1.1 seconds at constant speed.
    val currentArcStartAngle by infiniteTransition.animateValue(
        0,
        360,
        Int.VectorConverter,
        infiniteRepeatable(
            animation = tween(1100, easing = LinearEasing)
        ),
        label = ""
    )

    val stroke = with(LocalDensity.current) { Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Square) }

    // Padding by half the stroke keeps the centered stroke inside the bounds. For example, 32 dp
    // with a 4 dp stroke leaves a 28 dp circle whose outer edge reaches exactly 16 dp.
    Canvas(
        Modifier
            .progressSemantics()
            .size(size)
            .padding(strokeWidth / 2)
    ) {
        drawCircle(
            color = Color.LightGray,
            style = stroke
        )
        // Angle 0 points to three o'clock, so subtracting 90 starts the arc at twelve o'clock when
        // the animated value is 0.
        drawArc(
            color = color,
            startAngle = currentArcStartAngle - 90f,
            sweepAngle = sweepAngle,
            useCenter = false,
            style = stroke
        )
    }
}
