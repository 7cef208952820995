package com.sollario.configlib.model

/** A configured font: its name, colour (rgb string) and size (0 keeps the layout's). */
data class Font(val name: String? = null, val color: String? = null, val size: Int = 0)
