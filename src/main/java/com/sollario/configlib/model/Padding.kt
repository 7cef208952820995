package com.sollario.configlib.model

/** Padding of a toolbar item, in pixels. */
data class Padding(val bottom: Int, val left: Int, val right: Int, val top: Int)
