package com.sollario.livesdk.data.entity

/**
 * An image of a puzzle.
 */
data class PuzzleImage(
    val width: Int,
    val height: Int,
    val url: String?,
    val key: String?,
    val name: String?
)
