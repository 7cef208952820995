package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class PuzzlerUserCase(
   protected val repository: PuzzlerPuzzlesRepository
) {
   operator fun invoke(url: String): Flow<Resource<List<PuzzleItem>>> = flow {
      // If the repository throws, the failure is reported as Error.
      try {
         emit(Resource.Loading())
         val puzzleItems = repository.getPuzzlesFromUrl(url)
         // A null or empty list is reported as Error, never as an empty Success.
         if(puzzleItems.isNullOrEmpty().not()) {
            emit(Resource.Success(puzzleItems))
         } else {
            emit(Resource.Error("No puzzles were returned"))
         }
      } catch (e: Exception) {
         // Failures are reported as Error with the exception message
         emit(Resource.Error(e.message ?: "Failed to load puzzles"))
      }
   }
}
