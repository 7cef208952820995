/*
 * Holds the puzzles screen's state for a Compose UI: one flow carries the puzzle list, the
 * selected puzzle, a loading flag and an error, and a second flow carries the bookmarked puzzles.
 * Loads collect use-case flows in viewModelScope, and each emission replaces the screen state with
 * a new PuzzlesScreenState. getPuzzles and getPuzzle reuse the cached list when it has items
 * instead of fetching again. A bookmark toggle updates both flows locally first, then flips the
 * puzzle's flag and passes it to the update use case. The tracking methods report screen and
 * puzzle views through the reader's tracking manager.
 */
package com.sollario.livesdk.viewmodels

import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.puzzles.PuzzlesScreenState
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetBookmarkedPuzzlesUseCase
import com.sollario.livesdk.usecases.GetPuzzleUseCase
import com.sollario.livesdk.usecases.GetPuzzlesUseCase
import com.sollario.livesdk.usecases.UpdatePuzzleUseCase
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

open class PuzzlesViewModel(
    protected open val getPuzzlesUseCase: GetPuzzlesUseCase,
    protected open val getPuzzleUseCase: GetPuzzleUseCase,
    protected open val getBookmarkedPuzzlesUseCase: GetBookmarkedPuzzlesUseCase,
    protected open val updatePuzzleUseCase: UpdatePuzzleUseCase,
    protected open val appConfigResponseUseCase: GetAppConfigResponseUseCase
) : ViewModel() {

    /**
     * Replaced as a whole list by getBookmarkedPuzzles and updateBookmarksScreenState.
     */
    private val _bookmarkedPuzzlesFlow = MutableStateFlow<List<Puzzle>>(emptyList())
    val bookmarkedPuzzlesFlow: StateFlow<List<Puzzle>> = _bookmarkedPuzzlesFlow.asStateFlow()

    private val _state = MutableStateFlow(PuzzlesScreenState())
    val state = _state.asStateFlow()

    /**
     * Stays false until checkPuzzlesAreGated runs, and keeps its last value whenever the config
     * comes back null.
     */
    var arePuzzlesGated = false

    private var config: AppConfig? = null

    /**
     * Returns the paywall flag from the subscriptions config, or false when the flag is absent. A
     * logged-in or subscribed user overrides it to false. If the config is null, the previous
     * value is returned unchanged.
     */
    suspend fun checkPuzzlesAreGated(): Boolean {
        config = appConfigResponseUseCase.invoke()
        if (config != null) {
            arePuzzlesGated = config?.subscriptions?.puzzlespaywall ?: false
            // Logged-in or subscribed users are never gated
            val securityManager = SdkManagerInstance.instance?.readerManager?.securityManager
            if (securityManager?.isLoggedIn() == true || securityManager?.hasSubscription() == true) {
                arePuzzlesGated = false
            }
        }
        return arePuzzlesGated
    }

    fun getBookmarkedPuzzles() {
        // Only a Success with non-null data changes the bookmarks, so Error and Loading leave the
        // previous list in place. Each call starts one more collector in viewModelScope.
        getBookmarkedPuzzlesUseCase.invoke().onEach { response ->
            when (response) {
                is Resource.Success -> {
                    response?.data?.let {
                        _bookmarkedPuzzlesFlow.value = it
                    }
                }
                else -> {}
            }
        }.launchIn(viewModelScope)
    }

    fun getPuzzles(url: String, appConfigResponse: AppConfig) {
        // When the list has items, the state is rebuilt from its own fields and nothing is
        // fetched, so url and appConfigResponse go unused.
        if (!state.value?.puzzles?.isNullOrEmpty()!!) {
            _state.value = PuzzlesScreenState(isLoading = _state.value.isLoading, puzzles = _state.value.puzzles!!, error = _state.value.error, puzzle = _state.value.puzzle)
        } else {
            _state.value = PuzzlesScreenState(isLoading = true)
            var url = url
            // A non-empty puzzle app guid replaces the given url with one for the range from seven
            // days before today through today, both dates formatted as year-month-day.
            val puzzleAppGuid = appConfigResponse.app?.puzzleappguid ?: ""
            if (puzzleAppGuid.isNotEmpty()) {
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                val today = LocalDate.now()
                val sevenDaysBefore = today.minusDays(7)
                url =
                    "https://puzzles-api.sdk-vendor.example/prod/application/$puzzleAppGuid/puzzles/${sevenDaysBefore.format(formatter)}/${today.format(formatter)}"
            }

            // Each emission replaces the whole state. Success keeps only the puzzles, which clears
            // any selected puzzle. Error keeps only the message, and Loading keeps only the flag.
            getPuzzlesUseCase.invoke(url).onEach { response ->
                when (response) {
                    is Resource.Success -> {
                        response.data?.let {
                            _state.value =
                                PuzzlesScreenState(puzzles = it.toMutableStateList())
                        }
                    }

                    is Resource.Error -> {
                        _state.value =
                            PuzzlesScreenState(error = response.message ?: "There was an error getting the puzzles")
                    }
                    is Resource.Loading -> {
                        _state.value = PuzzlesScreenState(isLoading = true)
                    }
                }
            }.launchIn(viewModelScope)
        }
    }

    fun getPuzzle(puzzleId: String) {
        // On the cached path the puzzle is looked up by key. An unknown id changes nothing and
        // records no view event.
        if (!state.value?.puzzles?.isNullOrEmpty()!!) {
            val puzzle = state.value?.puzzles?.find { it.key == puzzleId }
            if (puzzle != null) {
                _state.value =
                    PuzzlesScreenState(isLoading = _state.value.isLoading, puzzles = _state.value.puzzles, error = _state.value.error, puzzle = puzzle)
                trackPuzzleViewEvent(puzzle)
            }
        } else {
            // Without a cached list the puzzle is fetched by id. Each emission keeps the other
            // fields and replaces only the puzzle, the error or the loading flag. On this path no
            // view event is tracked.
            getPuzzleUseCase.invoke(puzzleId).onEach { response ->
                try {
                    when (response) {
                        is Resource.Success -> {
                            _state.value =
                                PuzzlesScreenState(isLoading = _state.value.isLoading, puzzles = _state.value.puzzles, error = _state.value.error, puzzle = response?.data)
                        }
                        is Resource.Error -> {
                            _state.value =
                                PuzzlesScreenState(isLoading = _state.value.isLoading, puzzles = _state.value.puzzles, error = response.message ?: "There was an error getting the articles", puzzle = _state.value.puzzle)
                        }
                        is Resource.Loading -> {
                            _state.value =
                                PuzzlesScreenState(isLoading = true, puzzles = _state.value.puzzles, error = _state.value.error, puzzle = _state.value.puzzle)
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }.launchIn(viewModelScope)
        }
    }

    fun bookmarkPuzzle(puzzle: Puzzle) {
        viewModelScope.launch {
            // Both local updates read the puzzle's status before it is flipped. For example, with
            // status false, the list entry becomes true and the puzzle is added to bookmarks. The
            // passed object is then set to true and sent, and the update flow's emissions are
            // ignored.
            updatePuzzleScreenState(_state, puzzle)
            updateBookmarksScreenState(_bookmarkedPuzzlesFlow, puzzle)

            puzzle.bookmarkStatus = !puzzle.bookmarkStatus
            updatePuzzleUseCase.invoke(puzzle).onEach { }.launchIn(viewModelScope)
        }
    }

    /**
     * Writes a copy with the inverted status into the list in place, matched by key. The flow's
     * value is not reassigned, so only readers of the list itself see the change.
     */
    private fun updatePuzzleScreenState(puzzleScreenState: MutableStateFlow<PuzzlesScreenState>, puzzle: Puzzle) {
        puzzleScreenState.value.puzzles?.let { articles ->
            val index = articles.indexOfFirst { it.key == puzzle.key }
            if (index != -1) {
                articles[index] = articles[index].copy(bookmarkStatus = !puzzle.bookmarkStatus)
            }
        }
    }

    /**
     * Toggles membership by key: an absent puzzle is appended, and a present one is removed.
     * Assigning a new list makes the flow emit.
     */
    private fun updateBookmarksScreenState(puzzleScreenState: MutableStateFlow<List<Puzzle>>, puzzle: Puzzle) {
        val puzzles = puzzleScreenState.value.toMutableList()
        val index = puzzles.indexOfFirst { it.key == puzzle.key }
        if (index == -1) {
            puzzles.add(puzzle)
        } else {
            puzzles.removeAt(index)
        }
        puzzleScreenState.value = puzzles.toMutableStateList()
    }

    fun trackPuzzleScreenEvent() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
            "com.sollario.feedEdition.puzzlesScreen",
            HashMap()
        )
    }

    /**
     * Sends the puzzle's date and name under placeholder keys. Nothing is sent if the tracking
     * manager is missing or is not an ISdkTrackingManager.
     */
    fun trackPuzzleViewEvent(puzzle: Puzzle) {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
            "com.sollario.puzzleView",
            hashMapOf(
                "%DATE%" to puzzle?.date,
                "%PAGE_NAME%" to puzzle?.name
            )
        )
    }

    /**
     * Clears only the selected puzzle and keeps the list, the loading flag and the error.
     */
    fun resetLastUsedPuzzle() {
        _state.value =
            PuzzlesScreenState(isLoading = _state.value.isLoading, puzzles = _state.value.puzzles, error = _state.value.error, puzzle = null)
    }
}
