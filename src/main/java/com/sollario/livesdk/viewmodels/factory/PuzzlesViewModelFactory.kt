/*
 * Lazily builds a PuzzlesViewModel from five injected use cases, passed in constructor order, and
 * returns that same instance on every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetPuzzlesUseCase
import com.sollario.livesdk.usecases.GetPuzzleUseCase
import com.sollario.livesdk.usecases.GetBookmarkedPuzzlesUseCase
import com.sollario.livesdk.usecases.UpdatePuzzleUseCase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.PuzzlesViewModel

/** Builds one PuzzlesViewModel and keeps it for every caller. */
class PuzzlesViewModelFactory(
    private val getPuzzlesUseCase: GetPuzzlesUseCase,
    private val getPuzzleUseCase: GetPuzzleUseCase,
    private val getBookmarkedPuzzlesUseCase: GetBookmarkedPuzzlesUseCase,
    private val updatePuzzleUseCase: UpdatePuzzleUseCase,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<PuzzlesViewModel> {

    /**
     * Null until the first create; afterwards all callers share this instance and its state.
     */
    private var puzzlesViewModel: PuzzlesViewModel? = null

    override fun create(): PuzzlesViewModel =
        puzzlesViewModel ?: PuzzlesViewModel(getPuzzlesUseCase, getPuzzleUseCase, getBookmarkedPuzzlesUseCase, updatePuzzleUseCase, getAppConfigResponseUseCase)
            .also { puzzlesViewModel = it }
}
