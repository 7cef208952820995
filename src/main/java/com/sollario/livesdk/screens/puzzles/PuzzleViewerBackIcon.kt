/*
 * Supplies a back-navigation icon as a stored composable lambda, tinted from the custom palette
 * read during composition.
 */
package com.sollario.livesdk.screens.puzzles

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.localCustomColorPalette

/**
 * The "Back" content description gives screen readers a label, and the 4.dp padding adds space
 * around the drawable.
 */
internal object PuzzleViewerBackIcon {
    // Back navigation icon
    val content: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.back),
            contentDescription = "Back",
            modifier =  Modifier.padding(4.dp),
            tint = localCustomColorPalette.current.iconTintColor
        )
    }
}
