/*
 * Uses the same Loading then Success-or-Error flow as the puzzle lookup, but for a puzzle item
 * fetched by string id from the puzzler repository.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class GetPuzzlerPuzzleUseCase(private val repository: PuzzlerPuzzlesRepository) {
    /**
     * invoke reads the repository only through this hook, so an overriding subclass changes where
     * every lookup goes.
     */
    protected open fun getRepository(): PuzzlerPuzzlesRepository = repository

    operator fun invoke(
        puzzleId: String
    ): Flow<Resource<PuzzleItem>> = flow {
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
            emit(Resource.Error(e.localizedMessage ?: "An unexpected error occurred"))
        }
    }
}
