/*
 * Loads web-view puzzles into two state flows, one for the dated list and one for the bookmarked
 * list, and keeps their bookmark marks in step. fetchPuzzles parses the use case's JSON text
 * itself and marks each puzzle by checking its URL against the stored bookmarks. bookmarkPuzzle
 * flips a puzzle, patches both lists in place and stores the change in the background. Both lists
 * are built with toMutableStateList so that they can be edited in place, and puzzles are matched
 * across them by url.
 */
package com.sollario.livesdk.viewmodels

import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.puzzles.WebviewPuzzleScreenState
import com.sollario.livesdk.usecases.BookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetBookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetWebviewPuzzleDataUsecase
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Backs the web-view puzzles: the puzzles of the puzzle app for a date range (each marked when
 * it is bookmarked), the bookmarked puzzles (My content), and bookmarking one on or off.
 */
class WebviewPuzzleViewModel(
    private val getWebviewPuzzleDataUsecase: GetWebviewPuzzleDataUsecase,
    private val bookmarkWebviewPuzzleUsecase: BookmarkWebviewPuzzleUsecase,
    private val getBookmarkWebviewPuzzleUsecase: GetBookmarkWebviewPuzzleUsecase
) : ViewModel() {

    /**
     * Held so that a new fetch cancels the one before it; otherwise a slower, older range could
     * overwrite the newer list.
     */
    private var fetchPuzzlesJob: Job? = null

    private val _puzzleScreenState = MutableStateFlow(WebviewPuzzleScreenState())
    val puzzleScreenState: StateFlow<WebviewPuzzleScreenState> = _puzzleScreenState.asStateFlow()

    private val _bookmarkedPuzzleScreenDataState = MutableStateFlow(WebviewPuzzleScreenState())
    val bookmarkedPuzzleScreenDataState: StateFlow<WebviewPuzzleScreenState> =
        _bookmarkedPuzzleScreenDataState.asStateFlow()

    /** Loads the puzzles of [appGuid] dated [fromDate] to [toDate] (yyyy-MM-dd). */
    fun fetchPuzzles(appGuid: String, fromDate: String?, toDate: String?) {
        fetchPuzzlesJob?.cancel()
        fetchPuzzlesJob = getWebviewPuzzleDataUsecase(appGuid, fromDate, toDate)
            .catch { _puzzleScreenState.value = WebviewPuzzleScreenState(appGuid, error = it.message ?: "The puzzles could not be loaded") }
            .onEach { result ->
                _puzzleScreenState.value = when (result) {
                    is Resource.Loading -> WebviewPuzzleScreenState(appGuid, isLoading = true)
                    is Resource.Error -> WebviewPuzzleScreenState(appGuid, error = result.message ?: "The puzzles could not be loaded")
                    is Resource.Success -> {
                        // Reads the stored bookmarks afresh on each success, so the marks include
                        // bookmarks made since the last fetch. Example: bookmarked URLs {a, b} and
                        // parsed URLs a and c leave a marked and c unmarked.
                        val bookmarked = bookmarkedUrls()
                        val puzzles = parsePuzzles(result.data ?: "")
                        puzzles.forEach { it.bookmarkStatus = it.url in bookmarked }
                        WebviewPuzzleScreenState(appGuid, puzzles = puzzles.toMutableStateList())
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /** Loads the bookmarked puzzles into [bookmarkedPuzzleScreenDataState]. */
    fun getBookmarkedPuzzles() {
        // Each Success replaces the list with a new state list, which bookmarkPuzzle then edits in
        // place until the next load; a null error message becomes an empty string here.
        getBookmarkWebviewPuzzleUsecase()
            .onEach { result ->
                _bookmarkedPuzzleScreenDataState.value = when (result) {
                    is Resource.Loading -> WebviewPuzzleScreenState(isLoading = true)
                    is Resource.Error -> WebviewPuzzleScreenState(error = result.message ?: "")
                    is Resource.Success -> WebviewPuzzleScreenState(puzzles = (result.data ?: emptyList()).toMutableStateList())
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Turns the puzzle's bookmark over (the same object the screen shows, so its message reads
     * the new state), stores that, and keeps the bookmarked list in step.
     */
    fun bookmarkPuzzle(puzzle: PuzzleDetails) {
        // Flipped on the caller's object first; every step below reads this new value.
        puzzle.bookmarkStatus = !puzzle.bookmarkStatus
        // Each listed entry with the same URL is replaced by a copy. A set is a write that the
        // state list records, so the screen redraws.
        _puzzleScreenState.value.puzzles.forEachIndexed { index, shown ->
            if (shown.url == puzzle.url) _puzzleScreenState.value.puzzles[index] = shown.copy(bookmarkStatus = puzzle.bookmarkStatus)
        }
        val bookmarkedList = _bookmarkedPuzzleScreenDataState.value.puzzles
        if (puzzle.bookmarkStatus) {
            // The URL check keeps a puzzle that is already in the bookmarked list from being added
            // a second time.
            if (bookmarkedList.none { it.url == puzzle.url }) bookmarkedList.add(puzzle)
        } else {
            bookmarkedList.removeAll { it.url == puzzle.url }
        }
        // A copy is stored, so a later flip of the shared object cannot change what this call
        // writes. last() runs the use case's flow to its end, and its result is dropped.
        viewModelScope.launch { bookmarkWebviewPuzzleUsecase(puzzle.copy()).last() }
    }

    /** The listed puzzle with this URL, or the bookmarked one. */
    fun getPuzzleItem(url: String): PuzzleDetails? =
        _puzzleScreenState.value.puzzles.firstOrNull { it.url == url }
            ?: _bookmarkedPuzzleScreenDataState.value.puzzles.firstOrNull { it.url == url }

    /** Sends the puzzle-view event when a puzzle is opened. */
    fun puzzleClicked() {
        (ReaderManagerInstance.getInstance()?.trackingManager as? ISdkTrackingManager)?.trackEvent(
            "com.sollario.puzzleView", HashMap()
        )
    }

    /**
     * Takes the last emission of the bookmark flow. Anything other than Success, or null data,
     * gives an empty set, which leaves every puzzle unmarked.
     */
    private suspend fun bookmarkedUrls(): Set<String> {
        val bookmarked = getBookmarkWebviewPuzzleUsecase().last()
        return (bookmarked as? Resource.Success)?.data?.map { it.url }?.toSet() ?: emptySet()
    }

    /** The puzzle list answer: an object holding "puzzles", or the bare list. */
    private fun parsePuzzles(json: String): List<PuzzleDetails> {
        // Gson reports malformed JSON with a RuntimeException subclass; that gives an empty list
        // here, not an error state.
        val root: JsonElement = try {
            JsonParser.parseString(json)
        } catch (e: RuntimeException) {
            return emptyList()
        }
        val items = when {
            root.isJsonArray -> root.asJsonArray
            root.isJsonObject && root.asJsonObject.get("puzzles")?.isJsonArray == true -> root.asJsonObject.getAsJsonArray("puzzles")
            else -> return emptyList()
        }
        // Non-object items and items without a primitive url are dropped. Example:
        // [{"url":"u1","heading":"H"}, 5, {"name":"x"}] gives one puzzle with name H, url u1, and
        // empty thumbnail and date.
        return items.filter { it.isJsonObject }.map { it.asJsonObject }.mapNotNull { item ->
            val url = item.text("url") ?: return@mapNotNull null
            PuzzleDetails(
                name = item.text("name") ?: item.text("heading") ?: "",
                url = url,
                thumbnail = item.text("thumbnail") ?: "",
                bookmarkStatus = false,
                date = item.text("date") ?: ""
            )
        }
    }

    /**
     * Returns a primitive's value as text, so numbers and booleans become strings; a missing key,
     * JSON null, an object or an array gives null.
     */
    private fun JsonObject.text(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString
}
