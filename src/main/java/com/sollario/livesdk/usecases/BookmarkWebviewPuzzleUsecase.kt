/*
 * Wraps a single repository write in a cold flow, so nothing is stored until the flow is
 * collected, and each new collection writes again.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.WebviewPuzzleRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Stores a web-view puzzle's bookmark flag as it is now: Loading, then Success(true) or Error. */
class BookmarkWebviewPuzzleUsecase(private val webviewPuzzleRepository: WebviewPuzzleRepository) {
    operator fun invoke(puzzle: PuzzleDetails): Flow<Resource<Boolean>> = flow {
        try {
            emit(Resource.Loading())
            webviewPuzzleRepository.updateBookmark(puzzle)
            // Success carries a constant true, not a value read back from storage.
            emit(Resource.Success(true))
        } catch (e: Exception) {
            // A failed write ends the flow with Error instead of throwing; an exception without a
            // message gets this fixed text.
            emit(Resource.Error(e.message ?: "An error occured when storing the bookmark"))
        }
    }
}
