/*
 * Holds a composable lambda that emits nothing, for slots that need no content.
 */
package com.sollario.livesdk.screens.puzzles

import androidx.compose.runtime.Composable

internal object PuzzleViewerEmptyContent {
    // Intentionally empty composable content
    val content: @Composable () -> Unit = {
    }
}
