/*
 * Reads the bookmarked web-view puzzles from the repository each time the returned cold flow is
 * collected.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.WebviewPuzzleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The bookmarked web-view puzzles: Loading, then Success or Error. */
class GetBookmarkWebviewPuzzleUsecase(private val webviewPuzzleRepository: WebviewPuzzleRepository) {
    operator fun invoke(): Flow<Resource<List<PuzzleDetails>>> = flow {
        try {
            emit(Resource.Loading())
            // Unlike the cached-feed read, an empty list passes through as Success, so callers
            // handle the no-bookmarks case themselves.
            emit(Resource.Success(webviewPuzzleRepository.getBookmarkedPuzzles()))
        } catch (e: Exception) {
            // Read failures surface as Error, carrying the exception's message or this fallback.
            emit(Resource.Error(e.message ?: "An error occured getting bookmarked puzzles"))
        }
    }
}
