/*
 * Room data access for saved bookmarks looked up by article id: list them, fetch one, insert while
 * replacing any row the new one conflicts with, and delete one or all. Every method suspends.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollario.livesdk.data.entity.BookmarkEntity

@Dao
interface BookmarkDao {

    /** Newest bookmark first. */
    @Query("SELECT * FROM bookmark ORDER BY timestamp DESC")
    suspend fun getAllBookmarks(): List<BookmarkEntity>

    /**
     * Returns null when no row has this articleId.
     */
    @Query("SELECT * FROM bookmark WHERE articleId = :articleId")
    suspend fun getBookmark(articleId: String): BookmarkEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookmark(bookmark: BookmarkEntity)

    @Query("DELETE FROM bookmark WHERE articleId = :articleId")
    suspend fun deleteBookmark(articleId: String)

    @Query("DELETE FROM bookmark")
    suspend fun deleteAllBookmarks()
}
