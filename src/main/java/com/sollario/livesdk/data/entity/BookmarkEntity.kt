package com.sollario.livesdk.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A bookmark. articleId holds the bookmarked item's key (an article's `unique` key, a puzzle key
 * or id); bookmarkType is ARTICLE, VIDEO or PUZZLE; timestamp orders the bookmark list.
 */
@Entity(tableName = "bookmark")
data class BookmarkEntity(
    @PrimaryKey
    val articleId: String,
    @ColumnInfo(defaultValue = "")
    val bookmarkType: String? = "",
    @ColumnInfo(defaultValue = "")
    val json: String = "",
    @ColumnInfo(defaultValue = "0")
    val timestamp: Long = 0
)
