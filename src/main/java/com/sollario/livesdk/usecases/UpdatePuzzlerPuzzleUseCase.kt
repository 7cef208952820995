/*
 * Updates a puzzle and then changes its bookmark status, reporting progress as a cold flow of
 * Resource states. The flow emits Loading first, then Success(true) once both repository calls
 * return, or Error with the exception message.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.BookmarkRepository
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class UpdatePuzzlerPuzzleUseCase(
    protected open val repository: PuzzlerPuzzlesRepository,
    protected open val bookmarkRepository: BookmarkRepository
) {

    operator fun invoke(puzzle: PuzzleItem): Flow<Resource<Boolean>> = flow {
        try {
            emit(Resource.Loading<Boolean>())
            repository.updatePuzzle(puzzle)
            // This runs only after updatePuzzle returns, so if either call throws, Success is
            // skipped and Error is emitted instead.
            bookmarkRepository.changeBookmarkStatusOfArticle(puzzle.puzzleid, "PUZZLE")
            emit(Resource.Success<Boolean>(true))
        } catch (e: Exception) {
            emit(Resource.Error<Boolean>(e.message ?: "An error occured when storing the bookmark"))
        }
    }

}
