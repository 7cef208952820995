/*
 * Declares suspend Room operations on the puzzles table: read all rows, one row by key, or
 * bookmarked rows; insert-or-update a row; and reset every bookmark to 0.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollario.livesdk.data.model.Puzzle

@Dao
interface PuzzlesDao {

    @Query("SELECT * FROM puzzles")
    suspend fun getAllPuzzles(): List<Puzzle>

    /**
     * The backquotes keep key read as a column name.
     */
    @Query("SELECT * FROM puzzles WHERE `key` = :key")
    suspend fun getPuzzle(key: String): Puzzle?

    @Query("SELECT * FROM puzzles WHERE bookmarkStatus = 1")
    suspend fun getBookmarkedPuzzles(): List<Puzzle>

    @Upsert
    suspend fun upsertPuzzle(puzzle: Puzzle)

    @Query("UPDATE puzzles SET bookmarkStatus = 0")
    suspend fun clearBookmarks()
}
