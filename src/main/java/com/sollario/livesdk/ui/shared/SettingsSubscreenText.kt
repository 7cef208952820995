/*
 * Supplies the two text pieces of a settings sub-screen header: a bold titleLarge heading in the
 * palette's main text colour, and a bodyMedium explanation in its secondary text colour.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/** The heading of a settings-style sub-screen (topics, audio queue, settings pages). */
@Composable
fun SettingsSubscreenTitle(title: String, modifier: Modifier = Modifier) {
    // The caller's modifier passes through unchanged, so the screen laying out the header decides
    // spacing and placement.
    Text(
        text = title,
        modifier = modifier,
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
        color = LocalCustomColorPalette.current.textColor
    )
}

/** The explanation under a sub-screen's heading. */
@Composable
fun SettingsSubscreenDescription(description: String, modifier: Modifier = Modifier) {
    // Both colours are read from LocalCustomColorPalette, so they follow whichever palette the
    // theme provides.
    Text(
        text = description,
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium,
        color = LocalCustomColorPalette.current.secondaryTextColor
    )
}
