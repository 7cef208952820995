/*
 * Declares suspending Room access to the `webviewPuzzle` table: read the bookmarked rows, insert
 * or update one row keyed by url, and delete one row or all rows.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollario.livesdk.data.entity.WebviewPuzzleEntity

@Dao
interface WebviewPuzzleDao {

    @Query("SELECT * FROM webviewPuzzle WHERE bookmarkStatus = 1")
    suspend fun getBookmarkedPuzzles(): List<WebviewPuzzleEntity>

    @Upsert
    suspend fun upsertPuzzle(puzzle: WebviewPuzzleEntity)

    /**
     * A url that matches no row deletes nothing and raises no error.
     */
    @Query("DELETE FROM webviewPuzzle WHERE url = :url")
    suspend fun deletePuzzle(url: String)

    @Query("DELETE FROM webviewPuzzle")
    suspend fun deleteAllPuzzles()
}
