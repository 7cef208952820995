package com.sollario.livesdk.screens.puzzles

import androidx.compose.runtime.Composable

/**
 * Shared instance for a slot that must be filled but draws nothing.
 */
internal object PuzzleViewerScreenLambda1 {
    // Intentionally empty composable content
    val `lambda-1`: @Composable () -> Unit = {
    }
}
