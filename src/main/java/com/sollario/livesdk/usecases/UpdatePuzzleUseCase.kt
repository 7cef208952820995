/*
 * The flow emits Loading, stores the updated puzzle, changes the bookmark status of the article
 * with the puzzle's key under type "PUZZLE", then emits Success(true). Any exception becomes Error
 * with its message.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.BookmarkRepository
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class UpdatePuzzleUseCase (
   protected val repository: PuzzlesRepository,
   protected val bookmarkRepository: BookmarkRepository
) {
   operator fun invoke(puzzle: Puzzle): Flow<Resource<Boolean>> = flow {
      try {
         emit(Resource.Loading())
         repository.updatePuzzle(puzzle)
         // This step is skipped when the update throws.
         bookmarkRepository.changeBookmarkStatusOfArticle(puzzle.key, "PUZZLE")
         emit(Resource.Success(true))
      } catch (e: Exception) {
         emit(Resource.Error(e.message ?: "An error occured when storing the bookmark"))
      }
   }
}
