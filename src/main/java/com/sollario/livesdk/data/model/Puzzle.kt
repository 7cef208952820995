package com.sollario.livesdk.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sollario.livesdk.data.entity.PuzzleImage
import com.sollario.livesdk.data.entity.Technology

/** A game from the puzzles feed; stored (keyed by its key) to keep its bookmark flag. */
@Entity(tableName = "puzzles")
data class Puzzle(
    val name: String?,
    @PrimaryKey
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
