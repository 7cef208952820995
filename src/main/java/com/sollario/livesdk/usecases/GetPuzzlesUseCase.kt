/*
 * Turns a repository fetch of puzzles for a URL into a flow that emits Loading, then Success with
 * a non-empty list or Error. Nothing runs until the flow is collected.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class GetPuzzlesUseCase(
    protected open val repository: PuzzlesRepository
) {
    operator fun invoke(url: String): Flow<Resource<List<Puzzle>?>>
    = flow {
        try {
            // Loading comes before the repository call, so collectors see it even if the fetch
            // throws.
            emit(Resource.Loading())
            val puzzles = repository.getPuzzles(url)
            if (!puzzles.isNullOrEmpty()) {
                emit(Resource.Success(puzzles))
            }else{
                emit(Resource.Error("No puzzles were returned"))
            }
        }catch (e: Exception){
            // Failures are reported to the collector as an error result
            emit(Resource.Error(e.message ?: "Failed to load puzzles"))
        }
    }
}
