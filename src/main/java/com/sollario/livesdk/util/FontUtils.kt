package com.sollario.livesdk.util

import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Turns a card's text style from the feed config (e.g. "bold", "italic", "bolditalic") into Compose
 * font settings; an empty or unknown style keeps the normal face.
 */
object FontUtils {
    fun convertStyleToFontStyle(style: String?): FontStyle =
        if (style?.contains("italic", ignoreCase = true) == true) FontStyle.Italic else FontStyle.Normal

    fun convertStyleToFontWeight(style: String?, default: FontWeight = FontWeight.Normal): FontWeight =
        if (style?.contains("bold", ignoreCase = true) == true) FontWeight.Bold else default
}
