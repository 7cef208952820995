/*
 * Wraps the repository's bookmarked-puzzle lookup in a cold Flow. Each collection emits Loading,
 * then either Success with the list or Error with the exception's message.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class GetBookmarkedPuzzlesUseCase (protected open val puzzlesRepository: PuzzlesRepository){
    operator fun invoke(): Flow<Resource<List<Puzzle>>> = flow {
        try {
            emit(Resource.Loading())
            // An empty list still becomes Success here; only a thrown exception leads to Error.
            val puzzles = puzzlesRepository.getBookmarkedPuzzles()
            emit(Resource.Success(puzzles))
        } catch (e: Exception) {
            emit(Resource.Error(e.message ?: "An error occured getting bookmarked articles"))
        }
    }
}
