package com.sollario.configlib.model

/** A line along a toolbar's edge: its colour (rgb string) and height. */
data class Keyline(val backgroundColor: String?, val height: Int)
