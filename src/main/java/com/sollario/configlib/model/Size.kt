package com.sollario.configlib.model

/** The size of a toolbar item. */
data class Size(val height: Int, val width: Int)
