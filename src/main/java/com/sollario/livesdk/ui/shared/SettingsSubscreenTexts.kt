package com.sollario.livesdk.ui.shared

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/** The heading of a settings-like sub-screen (settings pages, topics, the audio player). */
@Composable
fun SettingsSubscreenTitle(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        modifier = modifier,
        color = LocalCustomColorPalette.current.textColor,
        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
    )
}

/** The explanation under a sub-screen's heading. */
@Composable
fun SettingsSubscreenDescription(description: String, modifier: Modifier = Modifier) {
    Text(
        text = description,
        modifier = modifier,
        color = LocalCustomColorPalette.current.secondaryTextColor,
        style = MaterialTheme.typography.bodyMedium
    )
}
