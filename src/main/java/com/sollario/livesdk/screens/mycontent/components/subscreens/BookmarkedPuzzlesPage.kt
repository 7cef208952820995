package com.sollario.livesdk.screens.mycontent.components.subscreens

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.screens.mycontent.components.EmptySavedContentSection
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.ui.shared.PuzzleItem
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A sub-screen that displays a list of bookmarked puzzles with interactive elements such as bookmarking actions.
 *
 * This functional component displays:
 *  1. A loading screen while puzzles are being fetched.
 *  2. An error message if there is an issue with loading puzzles.
 *  3. An EmptySavedContentSection if no puzzles are bookmarked.
 *  4. A [LazyColumn] with bookmarked puzzles, each item followed by a [HorizontalDivider].
 *
 * Behavior:
 *  - clickHandler: Navigates to the detailed puzzle viewer when a puzzle is clicked.
 *  - bookmarkClickHandler:
 *       1) The bookmark status is updated via the view model.
 *  2) A snackbar is shown; if its action is performed, the bookmark change is reverted.
 */
@Composable
fun BookmarkedPuzzlesPage(
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    coroutineScope: CoroutineScope,
) {
    val context = LocalContext.current
    // remember keeps one view model instance across recompositions instead of creating a new one
    // each time.
    val model = remember { SollaRioSdk.sollaRioSdkContainer.puzzlesViewModelFactory.create() }
    val state = remember { model.state }.collectAsState()

    // Collect bookmarked puzzles flow from the ViewModel
    val bookmarkedPuzzles = model.bookmarkedPuzzlesFlow.collectAsState()

    // Load the bookmarked puzzles once
    LaunchedEffect(true) {
        // The constant key runs this once when the page enters composition, not on recomposition.
        // It runs again if the page leaves and re-enters.
        model.getBookmarkedPuzzles()
    }

    /**
     * Handles click to puzzle: triggers navigation to the detailed viewer screen.
     */
    val clickHandler = { puzzle: Puzzle? ->
        navController.navigate(Screens.PuzzleViewer.route + "/${puzzle?.key}")
    }

    /**
     * Handles bookmark click: toggles the bookmark status via the view model, then
     * displays a snackbar to confirm the action. If the snackbar action is performed,
     * the action is canceled and the model flips the bookmark status again.
     */
    val bookmarkClickHandler: (Puzzle?, () -> Unit) -> Unit = { puzzle, cancelBookmarkAction ->
        puzzle?.let {
            model.bookmarkPuzzle(puzzle)
            // showSnackbar suspends until the snackbar is dismissed or its action is pressed, so
            // it runs in the caller's scope and the click handler returns at once.
            coroutineScope.launch {
                // The status is read after bookmarkPuzzle has run, so the message reflects
                // whatever state that call leaves on this puzzle.
                val message = if (puzzle.bookmarkStatus) context.getString(R.string.ps_bookmarking_puzzle)
                                                    else context.getString(R.string.ps_removing_puzzle)
                val result = snackbarHostState.showSnackbar(message = TranslateString.getTranslation(message))
                if (result == SnackbarResult.ActionPerformed) {
                    // Cancel the bookmark action and revert the status
                    cancelBookmarkAction()
                    // Calling bookmarkPuzzle a second time toggles the status back.
                    // cancelBookmarkAction runs first so the item's own UI state is restored
                    // alongside the model.
                    model.bookmarkPuzzle(puzzle)
                }
            }
        }
    }

    when {
        // Show loading screen while puzzles load
        state.value.isLoading -> LoadingScreen()
        // Show error if present
        state.value.error.isNotEmpty() -> Text("Error: ${state.value.error}")
        // If no puzzles are bookmarked, show an empty state
        bookmarkedPuzzles.value.isEmpty() -> EmptySavedContentSection("puzzles")
        // Otherwise, display bookmarked puzzles in a list
        else -> {
            // Provide the list content once puzzles are loaded
            LazyColumn(
                content = remember<LazyListScope.() -> Unit>(bookmarkedPuzzles, clickHandler, bookmarkClickHandler) {
                    {
                        // Keys are list positions, not puzzle identities. When a puzzle is
                        // removed, the items after it take over the keys of the ones before them.
                        itemsIndexed(bookmarkedPuzzles.value, key = { index, _ -> index }) { index, puzzle ->
                            PuzzleItem(
                                puzzle = puzzle,
                                clickHandler = clickHandler,
                                bookmarkClickHandler = bookmarkClickHandler,
                                true
                            )
                            // A divider follows every item, including the last.
                            HorizontalDivider(
                                thickness = 1.dp,
                                color = LocalCustomColorPalette.current.dividerColor
                            )
                        }
                    }
                }
            )
        }
    }
}
