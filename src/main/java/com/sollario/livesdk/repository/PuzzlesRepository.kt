package com.sollario.livesdk.repository

import com.sollario.livesdk.data.model.Puzzle

/** Puzzles from the puzzles feed, kept on the device with their bookmark flags. */
interface PuzzlesRepository {
    suspend fun getPuzzles(url: String): List<Puzzle>?
    suspend fun getPuzzle(key: String): Puzzle?
    suspend fun getBookmarkedPuzzles(): List<Puzzle>
    suspend fun updatePuzzle(puzzle: Puzzle)
    suspend fun clearBookmarks()
}
