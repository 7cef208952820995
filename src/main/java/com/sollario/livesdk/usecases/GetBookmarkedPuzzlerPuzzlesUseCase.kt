/*
 * Reads the bookmarked puzzler puzzles: Loading, then Success with the repository's list, which
 * may be empty, or Error with the exception's message or a fixed fallback.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The class is open and its repository property is protected open, so a subclass can swap the
 * repository that invoke reads; invoke itself is final.
 */
open class GetBookmarkedPuzzlerPuzzlesUseCase(protected open val puzzlerPuzzlesRepository: PuzzlerPuzzlesRepository) {
    operator fun invoke(): Flow<Resource<List<PuzzleItem>>> = flow {
        try {
            emit(Resource.Loading())
            emit(Resource.Success(puzzlerPuzzlesRepository.getBookmarkedPuzzles()))
        } catch (e: Exception) {
            emit(Resource.Error(e.message ?: "An error occured getting bookmarked puzzles"))
        }
    }
}
