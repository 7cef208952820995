/*
 * Draws one centered, underlined Text for a legal link. It uses the caller's style when one is
 * given, and otherwise falls back to bodyMedium at 10sp in the custom palette's text color.
 */
package com.app.parentapp.ui.shared

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@Composable
fun PolicyTermText(text: String, modifier: Modifier, textStyle: TextStyle?) {
    // A non-null textStyle replaces the fallback entirely, so the palette color and the 10sp size
    // are not merged into it.
    val style = textStyle ?: MaterialTheme.typography.bodyMedium.copy(
        color = LocalCustomColorPalette.current.textColor,
        fontSize = 10.sp
    )
    Text(
        text = text,
        modifier = modifier,
        textDecoration = TextDecoration.Underline,
        textAlign = TextAlign.Center,
        style = style
    )
}
