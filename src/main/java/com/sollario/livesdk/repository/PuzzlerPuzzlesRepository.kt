package com.sollario.livesdk.repository

import com.sollario.livesdk.data.model.PuzzleItem

/** Puzzler puzzles from the puzzler endpoint; bookmarked ones are kept on the device. */
interface PuzzlerPuzzlesRepository {
    suspend fun getPuzzlesFromUrl(url: String): List<PuzzleItem>
    suspend fun getPuzzle(puzzleId: String): PuzzleItem?
    suspend fun getBookmarkedPuzzles(): List<PuzzleItem>
    suspend fun updatePuzzle(puzzle: PuzzleItem)
    suspend fun clearBookmarks()
}
