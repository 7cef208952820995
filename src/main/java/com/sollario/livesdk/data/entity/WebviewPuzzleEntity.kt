package com.sollario.livesdk.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A bookmarked web-view puzzle, keyed by its url. */
@Entity(tableName = "webviewPuzzle")
data class WebviewPuzzleEntity(
    val name: String,
    @PrimaryKey
    val url: String,
    val thumbnail: String,
    val bookmarkStatus: Boolean,
    val date: String
)
