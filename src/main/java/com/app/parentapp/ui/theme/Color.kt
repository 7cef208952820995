package com.app.parentapp.ui.theme

import androidx.compose.ui.graphics.Color

/** The app's brand colour, set from the config's theme; the Material colour schemes read it. */
var brandColour = Color(0xFF6650A4)

var secondaryColor = Color(0xFF625B71)

val pink40 = Color(0xFF7D5260)

/** Sets the brand colour from a hex string such as "#1B4F72"; one that doesn't parse is ignored. */
fun setBrandColour(hex: String) {
    parse(hex)?.let { brandColour = it }
}

fun setSecondaryColor(hex: String) {
    parse(hex)?.let { secondaryColor = it }
}

private fun parse(hex: String): Color? =
    try {
        Color(android.graphics.Color.parseColor(hex))
    } catch (e: IllegalArgumentException) {
        null
    }
