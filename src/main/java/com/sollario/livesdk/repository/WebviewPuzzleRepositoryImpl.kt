/*
 * Maps web-view puzzles between model and entity around the DAO. updateBookmark writes a row when
 * the flag is true and deletes by url when it is false, so the stored rows follow the bookmark
 * state the caller sets.
 */
package com.sollario.livesdk.repository

import com.sollario.livesdk.data.dao.WebviewPuzzleDao
import com.sollario.livesdk.data.mapper.WebviewPuzzleEntityMapper
import com.sollario.livesdk.data.model.PuzzleDetails

/** A bookmarked puzzle is stored under its url; an unbookmarked one is removed. */
class WebviewPuzzleRepositoryImpl(
    private val webviewPuzzleDao: WebviewPuzzleDao,
    private val webviewPuzzleEntityMapper: WebviewPuzzleEntityMapper
) : WebviewPuzzleRepository {

    override suspend fun getBookmarkedPuzzles(): List<PuzzleDetails> =
        webviewPuzzleDao.getBookmarkedPuzzles().map { webviewPuzzleEntityMapper.mapEntityToModel(it) }

    override suspend fun updateBookmark(puzzle: PuzzleDetails) {
        if (puzzle.bookmarkStatus) {
            webviewPuzzleDao.upsertPuzzle(webviewPuzzleEntityMapper.mapModelToEntity(puzzle))
        } else {
            // Removal goes by url, so the url must match the one stored when the puzzle was
            // bookmarked.
            webviewPuzzleDao.deletePuzzle(puzzle.url)
        }
    }

    override suspend fun deleteAllBookmarks() {
        webviewPuzzleDao.deleteAllPuzzles()
    }
}
