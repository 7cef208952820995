/*
 * Turns a repository fetch of puzzle items from a URL into a flow of Loading followed by Success
 * or Error. The fetch runs again on each collection.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class GetPuzzlerPuzzlesUseCase(
    protected open val repository: PuzzlerPuzzlesRepository
) {
    operator fun invoke(url: String): Flow<Resource<List<PuzzleItem>?>>
    = flow {
        try {
            emit(Resource.Loading())
            val puzzles = repository.getPuzzlesFromUrl(url)
            // A null list and an empty list both count as no puzzles and yield Error.
            if (!puzzles.isNullOrEmpty()) {
                emit(Resource.Success(puzzles))
            }else{
                emit(Resource.Error("No puzzles were returned"))
            }
        }catch (e: Exception){
            // Failures are reported as an Error result
            emit(Resource.Error(e.message ?: "Failed to load puzzles"))
        }
    }
}
