package com.sollario.livesdk.data.entity

/** An image or screenshot of a puzzle from the puzzles feed. */
data class PuzzleImage(
    val width: Int,
    val height: Int,
    val url: String?,
    val key: String?,
    val name: String?
)
