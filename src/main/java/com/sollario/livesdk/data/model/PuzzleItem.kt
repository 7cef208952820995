package com.sollario.livesdk.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A puzzler puzzle (a zip played in the HTML viewer); stored to keep its bookmark flag. */
@Entity(tableName = "puzzlerPuzzles")
data class PuzzleItem(
    val name: String?,
    @PrimaryKey
    val puzzleid: String,
    val url: String?,
    val zipname: String?,
    val thumbnail: String?,
    var bookmarkStatus: Boolean,
    val date: String?
)
