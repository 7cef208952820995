/*
 * Declares suspend Room operations on the puzzlerPuzzles table: fetch a row by puzzleid, list rows
 * with bookmarkStatus 1, insert-or-update one row, and reset every bookmark to 0.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollario.livesdk.data.model.PuzzleItem

@Dao
interface PuzzlerPuzzlesDao {

    @Query("SELECT * FROM puzzlerPuzzles WHERE puzzleid = :puzzleId")
    suspend fun getPuzzle(puzzleId: String): PuzzleItem?

    @Query("SELECT * FROM puzzlerPuzzles WHERE bookmarkStatus = 1")
    suspend fun getBookmarkedPuzzles(): List<PuzzleItem>

    @Upsert
    suspend fun upsertPuzzle(puzzle: PuzzleItem)

    @Query("UPDATE puzzlerPuzzles SET bookmarkStatus = 0")
    suspend fun clearBookmarks()
}
