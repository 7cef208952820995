package com.sollario.livesdk.data.model

/** A web-view puzzle as the screens show it. */
data class PuzzleDetails(
    val name: String,
    val url: String,
    val thumbnail: String,
    var bookmarkStatus: Boolean,
    val date: String
)
