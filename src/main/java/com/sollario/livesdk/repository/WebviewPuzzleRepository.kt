package com.sollario.livesdk.repository

import com.sollario.livesdk.data.model.PuzzleDetails

/** Bookmarked web-view puzzles kept on the device. */
interface WebviewPuzzleRepository {
    suspend fun getBookmarkedPuzzles(): List<PuzzleDetails>
    suspend fun updateBookmark(puzzle: PuzzleDetails)
    suspend fun deleteAllBookmarks()
}
