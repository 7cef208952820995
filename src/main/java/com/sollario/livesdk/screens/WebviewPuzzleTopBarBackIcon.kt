/*
 * Draws the fixed back-arrow drawable as an icon with 2dp padding and "Back" as its accessibility
 * description.
 */
package com.sollario.livesdk.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@Composable
fun WebviewPuzzleTopBarBackIcon(
) {
    Icon(
        painter = painterResource(id = R.drawable.back),
        contentDescription = "Back",
        Modifier.padding(2.dp),
        tint = LocalCustomColorPalette.current.iconTintColor
    )
}
