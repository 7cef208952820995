/*
 * Lazily builds a PuzzlerPuzzlesViewModel from seven injected use cases, passed in constructor
 * order. Every create call after the first returns that same instance. Its state is therefore
 * shared by every screen that asks this factory for it.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetPuzzlerPuzzlesUseCase
import com.sollario.livesdk.usecases.GetPuzzlerPuzzleUseCase
import com.sollario.livesdk.usecases.GetBookmarkedPuzzlerPuzzlesUseCase
import com.sollario.livesdk.usecases.UpdatePuzzlerPuzzleUseCase
import com.sollario.livesdk.usecases.PuzzlerUserCase
import com.sollario.livesdk.usecases.LoadPuzzlerPuzzleUseCase
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.PuzzlerPuzzlesViewModel

/** Builds one PuzzlerPuzzlesViewModel and keeps it for every caller. */
class PuzzlerPuzzlesViewModelFactory(
    private val getPuzzlerPuzzlesUseCase: GetPuzzlerPuzzlesUseCase,
    private val getPuzzlerPuzzleUseCase: GetPuzzlerPuzzleUseCase,
    private val getBookmarkedPuzzlerPuzzlesUseCase: GetBookmarkedPuzzlerPuzzlesUseCase,
    private val updatePuzzlerPuzzleUseCase: UpdatePuzzlerPuzzleUseCase,
    private val puzzlerUseCase: PuzzlerUserCase,
    private val loadPuzzlerPuzzleUseCase: LoadPuzzlerPuzzleUseCase,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<PuzzlerPuzzlesViewModel> {

    /**
     * Null until the first create; nothing resets it while the factory lives.
     */
    private var puzzlerPuzzlesViewModel: PuzzlerPuzzlesViewModel? = null

    /**
     * The Elvis operator returns the cached instance, so the seven arguments are used only on the
     * first call.
     */
    override fun create(): PuzzlerPuzzlesViewModel =
        puzzlerPuzzlesViewModel ?: PuzzlerPuzzlesViewModel(getPuzzlerPuzzlesUseCase, getPuzzlerPuzzleUseCase, getBookmarkedPuzzlerPuzzlesUseCase, updatePuzzlerPuzzleUseCase, puzzlerUseCase, loadPuzzlerPuzzleUseCase, getAppConfigResponseUseCase)
            .also { puzzlerPuzzlesViewModel = it }
}
