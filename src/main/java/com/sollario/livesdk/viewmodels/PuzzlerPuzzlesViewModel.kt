/*
 * Holds the state for a puzzle listing, its bookmarks and a puzzle viewer, and exposes it to the
 * UI through two StateFlows and one LiveData. To build the listing, getPuzzlesFromUrl either
 * reuses the puzzlerPuzzles already held or collects the puzzles use case. getPuzzlesItems then
 * sets each item's bookmark flag by matching ids against getBookmarkedPuzzles, which reads storage
 * only when the in-memory bookmark list is empty. bookmarkPuzzle flips the flag on the item it is
 * given, patches the listing and the bookmark list, then passes the item to the update use case.
 * loadPuzzle fills an HTML asset template and publishes it for the viewer, and resetLastUsedPuzzle
 * clears the selected puzzle again.
 */
package com.sollario.livesdk.viewmodels

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.puzzles.PuzzlerPuzzlesScreenStates
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetBookmarkedPuzzlerPuzzlesUseCase
import com.sollario.livesdk.usecases.GetPuzzlerPuzzleUseCase
import com.sollario.livesdk.usecases.GetPuzzlerPuzzlesUseCase
import com.sollario.livesdk.usecases.LoadPuzzlerPuzzleUseCase
import com.sollario.livesdk.usecases.PuzzlerUserCase
import com.sollario.livesdk.usecases.UpdatePuzzlerPuzzleUseCase
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.utilities.FileManipUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every dependency is a protected open property, so a subclass can override any use case.
 */
open class PuzzlerPuzzlesViewModel(
    protected open val getPuzzlesUseCase: GetPuzzlerPuzzlesUseCase,
    protected open val getPuzzleUseCase: GetPuzzlerPuzzleUseCase,
    protected open val getBookmarkedPuzzlesUseCase: GetBookmarkedPuzzlerPuzzlesUseCase,
    protected open val updatePuzzleUseCase: UpdatePuzzlerPuzzleUseCase,
    protected open val puzzlesUseCase: PuzzlerUserCase,
    protected open val loadPuzzleUseCase: LoadPuzzlerPuzzleUseCase,
    protected open val appConfigResponseUseCase: GetAppConfigResponseUseCase,
) : ViewModel() {

    /**
     * In-memory bookmark list. An empty list here counts as "not loaded yet", so
     * getBookmarkedPuzzles reads storage whenever it is empty.
     */
    private val _bookmarkedPuzzlesFlow = MutableStateFlow<List<PuzzleItem>>(emptyList())
    val bookmarkedPuzzlesFlow: StateFlow<List<PuzzleItem>> = _bookmarkedPuzzlesFlow.asStateFlow()

    /**
     * Listing screen state. Every write replaces the whole state object, and each write chooses
     * which fields carry over from the previous value.
     */
    private val _puzzlesState = MutableStateFlow<PuzzlerPuzzlesScreenStates>(PuzzlerPuzzlesScreenStates())
    val puzzlesState: StateFlow<PuzzlerPuzzlesScreenStates> = _puzzlesState.asStateFlow()

    // LiveData used for Puzzle viewer
    private val _puzzleViewerFlow = MutableLiveData<String>("")
    /**
     * This is exposed as the mutable type and is the same object as the private field, so code
     * outside the class can also set the viewer content.
     */
    val puzzleViewerFlow: MutableLiveData<String> = _puzzleViewerFlow

    /**
     * Written only by checkPuzzlesAreGated. It keeps its last value when no config is returned.
     */
    var arePuzzlesGated = false

    /**
     * Replaced on every checkPuzzlesAreGated call and not read anywhere else in this class.
     */
    private var config: AppConfig? = null

    /**
     * Called to check if puzzles are gated
     */
    suspend fun checkPuzzlesAreGated(): Boolean{
        // If the use case returns null, the let block is skipped and arePuzzlesGated keeps
        // whatever value it held before.
        config = appConfigResponseUseCase.invoke()
        config?.let {
            // A missing subscriptions block or a missing flag both count as not gated.
            arePuzzlesGated = it.subscriptions?.puzzlespaywall ?: false

            //Check that if logged in or has subscription, paywall should be unlocked
            val securityManager = SdkManagerInstance.getInstance()?.readerManager?.securityManager
            // Either check passing lifts the paywall. With no SDK instance or security manager,
            // the config flag stands as it is.
            if (securityManager?.isLoggedIn() == true || securityManager?.hasSubscription() == true) {
                arePuzzlesGated = false
            }
        }

        return arePuzzlesGated
    }

    /**
     * Called to get stored bookmarked puzzles
     */
    suspend fun getStoredBookmarkedPuzzles() {
        // collect suspends until the flow completes, so callers such as getPuzzlesItems wait for
        // every emission. Loading and other states leave the list unchanged.
        getBookmarkedPuzzlesUseCase.invoke()
            .collect { puzzleState ->
                if (puzzleState is Resource.Success) {
                    // A Success with null data is stored as an empty list, so the next
                    // getBookmarkedPuzzles call will read storage again.
                    val puzzles = puzzleState.data ?: emptyList()
                    _bookmarkedPuzzlesFlow.value = puzzles
                } else if (puzzleState is Resource.Error) {
                    // On error the list is cleared rather than kept at its previous value.
                    _bookmarkedPuzzlesFlow.value = emptyList()
                }
            }
    }

    /**
     * Called to get bookmarked puzzles, loading the stored ones if none are held
     */
    suspend fun getBookmarkedPuzzles(): List<PuzzleItem> {
        // A user with no bookmarks gets a storage read on every call, because an empty list cannot
        // be told apart from one that was never loaded.
        if(_bookmarkedPuzzlesFlow.value.isEmpty()){
            getStoredBookmarkedPuzzles()
        }

        return _bookmarkedPuzzlesFlow.value
    }

    /**
     * Called to fetch puzzles and update viewModel state
     */
    fun getPuzzlesFromUrl(puzzlerUrl: String, selectedDate: String) {

        // Cache path: when a non-empty endpoint list is already held, no request is made and only
        // the bookmark flags are worked out again.
        if(!puzzlesState.value.puzzlerPuzzles.isNullOrEmpty()){
            viewModelScope.launch {
                // Publishes a new object built from the current fields. puzzlerPuzzle is not
                // passed, so it takes the constructor's default.
                _puzzlesState.value = PuzzlerPuzzlesScreenStates(
                    isLoading = _puzzlesState.value.isLoading,
                    puzzles = _puzzlesState.value.puzzles,
                    error = _puzzlesState.value.error,
                    puzzlerPuzzles = _puzzlesState.value.puzzlerPuzzles
                )

                //init puzzle object list
                val puzzlerPuzzles = puzzlesState.value.puzzlerPuzzles
                // May suspend while stored bookmarks load, which is why this runs inside a
                // coroutine.
                val puzzles = getPuzzlesItems(puzzlerPuzzles, selectedDate)

                // The new state carries only the flagged list and the raw list. isLoading, error
                // and puzzlerPuzzle fall back to the constructor's defaults.
                _puzzlesState.value = PuzzlerPuzzlesScreenStates(
                    puzzles = puzzles.toMutableStateList(),
                    puzzlerPuzzles = puzzlerPuzzles
                )
            }
        }else{
            // Network path. Each call starts a new collection in viewModelScope, and that
            // collection lives until the flow ends or the ViewModel is cleared.
            puzzlesUseCase.invoke(puzzlerUrl)
                .onEach { getPuzzlesState ->
                    if (getPuzzlesState is Resource.Success) {
                        val puzzlerPuzzles = getPuzzlesState.data
                        //init puzzle object list
                        val puzzles = getPuzzlesItems(puzzlerPuzzles,selectedDate)

                        // puzzles holds the flagged copies, while puzzlerPuzzles keeps the
                        // endpoint items as they arrived. A null payload becomes an empty list, so
                        // a later call will fetch again.
                        _puzzlesState.value = PuzzlerPuzzlesScreenStates(
                            puzzles = puzzles.toMutableStateList(),
                            puzzlerPuzzles = puzzlerPuzzles?: emptyList()
                        )
                    } else if (getPuzzlesState is Resource.Error) {
                        // The error state drops both lists, so the next call takes the network
                        // path again.
                        _puzzlesState.value = PuzzlerPuzzlesScreenStates(error = getPuzzlesState.message ?: "There was an error getting the articles")
                    } else if (getPuzzlesState is Resource.Loading) {
                        // The loading state also resets every other field to the constructor's
                        // defaults.
                        _puzzlesState.value = PuzzlerPuzzlesScreenStates(isLoading = true)
                    }
                }.launchIn(viewModelScope)
        }
    }

    /**
     * Called to extract puzzle state items
     */
    private suspend fun getPuzzlesItems(puzzlerPuzzles: List<PuzzleItem>?, selectedDate: String): ArrayList<PuzzleItem> = coroutineScope {
        // Mark the puzzles that are currently bookmarked
        val bookmarkedIds = getBookmarkedPuzzles().map { it.puzzleid }
        // Each item is copied, so the objects in puzzlerPuzzles keep their own bookmarkStatus. For
        // example, ids [a, b, c] with bookmarks [b] give flags false, true, false.
        val puzzles = ArrayList<PuzzleItem>()
        // A null input yields an empty list; only the puzzles of the selected date (yyyy-MM-dd) are kept.
        puzzlerPuzzles?.filter { it.date == selectedDate }?.forEach { puzzle ->
            puzzles.add(puzzle.copy(bookmarkStatus = bookmarkedIds.contains(puzzle.puzzleid)))
        }
        puzzles
    }

    /**
     * Called to get a specified puzzle from state or via the use case
     */
    fun getPuzzle(puzzleId: String) {
        //Get cached items (if available)
        if(!puzzlesState.value.puzzlerPuzzles.isNullOrEmpty()){
            // Takes the first item whose puzzleid matches. If nothing matches, the state stays as
            // it was, and the use case is not tried.
            var puzzle: PuzzleItem? = puzzlesState.value.puzzlerPuzzles
                .orEmpty()
                .firstOrNull { it.puzzleid == puzzleId }
            // Only the selected puzzle changes; the lists, loading flag and error carry over.
            puzzle?.let {
                _puzzlesState.value = PuzzlerPuzzlesScreenStates(
                    isLoading = _puzzlesState.value.isLoading,
                    puzzles = _puzzlesState.value.puzzles,
                    error = _puzzlesState.value.error,
                    puzzlerPuzzles = _puzzlesState.value.puzzlerPuzzles,
                    puzzlerPuzzle = it//This is the item to action
                )
            }
        }else {
            // Used only when no endpoint list is held. The fetched puzzle goes into puzzlerPuzzle
            // without any bookmark check.
            getPuzzleUseCase.invoke(puzzleId)
                .onEach { getPuzzleState ->
                    try {
                        // Every branch copies the other fields across, so fetching a single puzzle
                        // never clears the listing.
                        if (getPuzzleState is Resource.Success) {
                            val puzzle = getPuzzleState.data

                            // puzzle may be null here if Success carried no data, which leaves no
                            // puzzle selected.
                            _puzzlesState.value = PuzzlerPuzzlesScreenStates(
                                isLoading = _puzzlesState.value.isLoading,
                                puzzles = _puzzlesState.value.puzzles,
                                error = _puzzlesState.value.error,
                                puzzlerPuzzles = _puzzlesState.value.puzzlerPuzzles,
                                puzzlerPuzzle = puzzle
                            )
                        } else if (getPuzzleState is Resource.Error) {
                            // Keeps the previously selected puzzle and sets only the error text.
                            _puzzlesState.value = PuzzlerPuzzlesScreenStates(
                                isLoading = _puzzlesState.value.isLoading,
                                puzzles = _puzzlesState.value.puzzles,
                                error = getPuzzleState.message
                                    ?: "There was an error getting the articles",
                                puzzlerPuzzles = _puzzlesState.value.puzzlerPuzzles,
                                puzzlerPuzzle = _puzzlesState.value.puzzlerPuzzle
                            )
                        } else if (getPuzzleState is Resource.Loading) {
                            // Sets isLoading to true. Neither Success nor Error here sets it back;
                            // both carry the current isLoading value forward.
                            _puzzlesState.value = PuzzlerPuzzlesScreenStates(
                                isLoading = true,
                                puzzles = _puzzlesState.value.puzzles,
                                error = _puzzlesState.value.error,
                                puzzlerPuzzles = _puzzlesState.value.puzzlerPuzzles,
                                puzzlerPuzzle = _puzzlesState.value.puzzlerPuzzle
                            )
                        }
                    } catch (e: Throwable) {
                        // An exception thrown while handling one emission is printed and does not
                        // cancel the collection.
                        e.printStackTrace()
                    }
                }.launchIn(viewModelScope)
        }
    }

    /**
     * Called to clear last used puzzler puzzle
     */
    fun resetLastUsedPuzzle(){
        // Clears the selection but keeps both lists, so reopening the listing can use the cache
        // path.
        _puzzlesState.value = PuzzlerPuzzlesScreenStates(
            isLoading = _puzzlesState.value.isLoading,
            puzzles = _puzzlesState.value.puzzles,
            error = _puzzlesState.value.error,
            puzzlerPuzzles = _puzzlesState.value.puzzlerPuzzles,
            puzzlerPuzzle = null
        )
        _puzzleViewerFlow.value = null
    }

    /**
     * Called to bookmark / un-bookmark a puzzle
     */
    fun bookmarkPuzzle(puzzle: PuzzleItem) {
        //Toggle puzzle bookmark status
        puzzle.bookmarkStatus = !puzzle.bookmarkStatus

        //Update puzzle listing
        updatePuzzleScreenState(_puzzlesState, puzzle)
        // A puzzle whose id is already in the bookmark list is removed; otherwise it is added
        // only when its new bookmarkStatus is true.
        updateBookmarksScreenState(_bookmarkedPuzzlesFlow, puzzle)

        // Update cache
        updatePuzzleUseCase.invoke(puzzle)
            .onEach { }
            .launchIn(viewModelScope)
    }

    /**
     * Called to find and update puzzle state item by id, or un-bookmark if required
     * @param puzzle: The puzzle item to update
     */
    private fun updatePuzzleScreenState(puzzleScreenState: MutableStateFlow<PuzzlerPuzzlesScreenStates>, puzzle: PuzzleItem) {
        //Update array
        puzzleScreenState.update { previousState ->
            val updatedPuzzlesWithBookmarket = previousState.puzzles.orEmpty().toMutableList()
            // indexOfFirst returns -1 when the id is absent. In that case this list is left
            // unchanged.
            val puzzlesIndex = updatedPuzzlesWithBookmarket.indexOfFirst { it.puzzleid == puzzle.puzzleid }

            if (puzzlesIndex != -1) {
                // Stores a copy that carries the new flag, so the state holds a fresh instance
                // rather than the one bookmarkPuzzle changed.
                updatedPuzzlesWithBookmarket[puzzlesIndex] = updatedPuzzlesWithBookmarket[puzzlesIndex].copy(bookmarkStatus = puzzle.bookmarkStatus)
            }
            // The raw endpoint list is patched too, so the cache paths in getPuzzlesFromUrl and
            // getPuzzle start from the new status.
            val updatedEndpointPuzzlesWithBookmarket = previousState.puzzlerPuzzles.orEmpty().toMutableList()
            val endpointPuzzlesIndex = updatedEndpointPuzzlesWithBookmarket.indexOfFirst { it.puzzleid == puzzle.puzzleid }

            if (endpointPuzzlesIndex != -1) {
                updatedEndpointPuzzlesWithBookmarket[endpointPuzzlesIndex] = updatedEndpointPuzzlesWithBookmarket[endpointPuzzlesIndex].copy(bookmarkStatus = puzzle.bookmarkStatus)
            }

            // MutableStateFlow.update retries the lambda if another write gets in first, so the
            // lambda must build its result only from previousState and the given puzzle.
            return@update previousState.copy(
                puzzles = updatedPuzzlesWithBookmarket.toMutableStateList(),
                puzzlerPuzzles = updatedEndpointPuzzlesWithBookmarket,
                puzzlerPuzzle = if (previousState.puzzlerPuzzle?.puzzleid == puzzle.puzzleid) {
                    // The open puzzle is updated only when its id matches. For example, if puzzle
                    // x is open and x is toggled, the open copy gets the new flag.
                    previousState.puzzlerPuzzle?.copy(bookmarkStatus = puzzle.bookmarkStatus)
                } else {
                    previousState.puzzlerPuzzle
                }
            )
        }
    }

    /**
     * Called to add the puzzle to the bookmarks list, or remove it if already there
     * @param puzzle: The puzzle item to update
     */
    private fun updateBookmarksScreenState(puzzleScreenState: MutableStateFlow<List<PuzzleItem>>, puzzle: PuzzleItem) {
        // Works on a copy and returns a new list, so collectors see a new value each time.
        puzzleScreenState.update { previousState ->
            val mutableBookmarks = previousState.toMutableList()
            val existingIndex = mutableBookmarks.indexOfFirst { it.puzzleid == puzzle.puzzleid }

            // Add or remove
            if (existingIndex == -1) {
                // Adds the same instance that was passed in, which by this point already has its
                // flag flipped.
                if (puzzle.bookmarkStatus) mutableBookmarks.add(puzzle)
            } else {
                // Removes the entry at its position. Any later duplicates with the same id stay in
                // the list.
                mutableBookmarks.removeAt(existingIndex)
            }

            mutableBookmarks
        }
    }

    /**
     * Loads zip content and formats for display
     */
    fun loadPuzzle(puzzlerUrl: String, puzzleId: String, context: Context){
        // The use case is invoked on a PSThreadManager worker, but its flow is collected in
        // viewModelScope.
        PSThreadManager.getInstance().submit {
            loadPuzzleUseCase.invoke(puzzlerUrl, context)
                .onEach { loadPuzzleState ->
                    if (loadPuzzleState is Resource.Success) {
                        //Get processed basePuzzle with zip path
                        val basePuzzle = loadPuzzleState.data?.toString() ?: ""
                        // An empty result publishes an empty string in place of the template.
                        val finalBasePuzzle = if(!TextUtils.isEmpty(basePuzzle)) {
                            var plainPuzzle =
                                FileManipUtils.loadAssetTextAsString(context, "tablet.html")
                            // Each replace swaps every occurrence of its placeholder. The zip path
                            // and the puzzle id come from the caller, and the palette, keyboard
                            // and font values are fixed.
                            plainPuzzle = plainPuzzle.replace("{PUZZLE_ZIP_URL}", basePuzzle)
                                .replace("{PUZZLE_ID}", puzzleId)
                                .replace("{PALETTE_NAME}", "default")
                                .replace("{FORCE_KEYBOARD_HIDDEN}", "false")
                                .replace("{FONT_NAME}", "Fira Sans")
                            plainPuzzle
                        }else{
                            ""
                        }

                        // Both log lines write the full path and the full HTML to debug output.
                        Log.d("finalBasePuzzle"," basePuzzle 1 :: $basePuzzle")
                        // Observers of puzzleViewerFlow receive the finished HTML. The Error and
                        // Loading results below leave the viewer unchanged.
                        _puzzleViewerFlow.value = finalBasePuzzle
                        Log.d("finalBasePuzzle"," basePuzzle 2 :: $finalBasePuzzle")
                    } else if (loadPuzzleState is Resource.Error) {
                    } else if (loadPuzzleState is Resource.Loading) {
                    }
                }.launchIn(viewModelScope)
        }
    }

    /**
     * Track Puzzle Event
     */
    fun trackPuzzleScreenEvent(){
        // Tracking happens only when a ReaderManager exists and its tracking manager implements
        // ISdkTrackingManager; otherwise the call does nothing.
        val readerManager = ReaderManagerInstance.getInstance()
        val trackingManager = readerManager?.trackingManager
        val sdkTrackingManager = if(trackingManager is ISdkTrackingManager){
            trackingManager
        }else null
        // Sent with an empty parameter map.
        sdkTrackingManager?.trackEvent("com.sollario.feedEdition.puzzlesScreen",HashMap())
    }

    /**
     * Track Puzzle View Event
     */
    fun trackPuzzleViewEvent(){
        // Uses the same type check as trackPuzzleScreenEvent, with a different event name.
        val readerManager = ReaderManagerInstance.getInstance()
        val trackingManager = readerManager?.trackingManager
        val sdkTrackingManager = if(trackingManager is ISdkTrackingManager){
            trackingManager
        }else null
        // Also sent with an empty parameter map.
        sdkTrackingManager?.trackEvent("com.sollario.puzzleView",HashMap())
    }

    /**
     * Called to reset the bookmarked puzzles state
     */
    fun resetState(){
        // Clears only the bookmarks, so the next getBookmarkedPuzzles call reads storage again.
        // The listing state is left as it is.
        _bookmarkedPuzzlesFlow.value = emptyList()
    }
}
