package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.dao.BookmarkDao
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import com.sollario.livesdk.repository.PuzzlesRepository
import com.sollario.livesdk.repository.WebviewPuzzleRepository
import com.sollario.reader_sdk.ReaderManagerInstance

/**
 * Removes every bookmark: articles and videos, puzzles, puzzler puzzles and web-view puzzles, then
 * the reader's bookmarked pages when the reader is set up.
 */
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
        ReaderManagerInstance.getInstance()?.bookmarkManager?.getAllBookmarks(BookmarkListClearListener())
    }
}
