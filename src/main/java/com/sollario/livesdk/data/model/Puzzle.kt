package com.sollario.livesdk.data.model

import com.sollario.livesdk.data.entity.PuzzleImage
import com.sollario.livesdk.data.entity.Technology

/**
 * A puzzle of the puzzles feed.
 */
data class Puzzle(
    val name: String?,
    val key: String,
    val contentType: String?,
    val shortDescription: String?,
    val longDescription: String?,
    val platform: String?,
    val images: List<PuzzleImage>?,
    val screenshots: List<PuzzleImage>?,
    val categories: List<String?>?,
    val technologies: List<Technology>?,
    var bookmarkStatus: Boolean,
    val date: String?
)
