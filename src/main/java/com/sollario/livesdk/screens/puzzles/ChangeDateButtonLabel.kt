/*
 * Supplies a date-change button's label as a RowScope composable lambda, which matches the content
 * slot of a Material3 Button.
 */
package com.sollario.livesdk.screens.puzzles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.ui.theme.localCustomColorPalette

/**
 * The 12.sp size overrides the size from headlineSmall, and the colour comes from the current
 * palette.
 */
internal object ChangeDateButtonLabel {
    // Content of the "Change Date" button
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Change Date",
            color = localCustomColorPalette.current.inverseTextColor,
            fontSize = 12.sp,
            style = MaterialTheme.typography.headlineSmall
        )
    }
}
