package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import com.sollario.livesdk.repository.PuzzlesRepository
import com.sollario.livesdk.repository.WebviewPuzzleRepository

/** Removes every bookmark: articles and videos, puzzles, puzzler puzzles and web-view puzzles. */
class ClearAllBookmarkUseCase(
    private val bookmarkDao: BookmarkDao,
    private val puzzlesRepository: PuzzlesRepository,
    private val puzzlerPuzzlesRepository: PuzzlerPuzzlesRepository,
    private val webviewPuzzleRepository: WebviewPuzzleRepository
) {
    suspend operator fun invoke() {
        bookmarkDao.deleteAllBookmarks()
        puzzlesRepository.clearBookmarks()
        puzzlerPuzzlesRepository.clearBookmarks()
        webviewPuzzleRepository.deleteAllBookmarks()
    }
}
