/*
 * Loads one puzzle by string id and streams the outcome as Resource states, Loading then Success
 * or Error, in a cold Flow.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class GetPuzzleUseCase(private val repository: PuzzlesRepository) {
    /**
     * Subclasses can override this to supply another repository; invoke always fetches through it
     * rather than the constructor field.
     */
    protected open fun getRepository(): PuzzlesRepository = repository

    operator fun invoke(
        puzzleId: String
    ): Flow<Resource<Puzzle>> = flow {
        try {
            emit(Resource.Loading())

            val puzzle = getRepository().getPuzzle(puzzleId)
            if (puzzle != null) {
                emit(Resource.Success(puzzle))
            } else {
                emit(Resource.Error("No puzzles were returned"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emit(Resource.Error(e.message ?: "An unexpected error occurred"))
        }
    }
}
