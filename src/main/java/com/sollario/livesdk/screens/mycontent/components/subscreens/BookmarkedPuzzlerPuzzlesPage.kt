/*
 * Shows the user's bookmarked puzzles as a scrollable list. It builds a puzzles view model from
 * the SDK container, loads the bookmarks once on entry and resets the model's state on exit. The
 * model's state flow picks the loading or error views, and its bookmarks flow fills the list.
 * Tapping a puzzle opens the viewer route, and tapping its bookmark toggles it through the model
 * and shows a snackbar.
 */
package com.sollario.livesdk.screens.mycontent.components.subscreens

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.screens.mycontent.components.EmptySavedContentSection
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.ui.shared.PuzzlerPuzzleItem
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun BookmarkedPuzzlerPuzzlesPage(
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    coroutineScope: CoroutineScope
) {
    val context = LocalContext.current
    // remember keeps one model across recompositions, so the factory runs once each time this page
    // enters composition.
    val model = remember { SollaRioSdk.sollaRioSdkContainer.puzzlerPuzzlesViewModelFactory.create() }
    val state by remember { model.puzzlesState }.collectAsState()
    val bookmarkedPuzzles by model.bookmarkedPuzzlesFlow.collectAsState()

    // The constant key never changes, so the fetch runs once per entry into composition, not on
    // recomposition.
    LaunchedEffect(true) {
        model.getBookmarkedPuzzles()
    }

    DisposableEffect(Unit) {
        onDispose {
            // Clears the model's state when the page leaves composition.
            model.resetState()
        }
    }

    // The url is encoded so its reserved characters stay inside one route segment; for example
    // "a/b" becomes "a%2Fb".
    val clickHandler: (puzzle: PuzzleItem?) -> Unit = {
        val encodedUrl = URLEncoder.encode(it?.url, StandardCharsets.UTF_8.toString())
        navController.navigate(Screens.PuzzleViewer.route + "/" + it?.puzzleid + "/" + encodedUrl)
    }

    val bookmarkClickHandler: (puzzle: PuzzleItem) -> Unit = { puzzle ->
        model.bookmarkPuzzle(puzzle)
        coroutineScope.launch {
            // The message reads puzzle.bookmarkStatus after bookmarkPuzzle has been called on the
            // same item.
            val message = if (puzzle.bookmarkStatus) {
                TranslateString.getTranslation(context.getString(R.string.ps_bookmarking_puzzle))
            } else {
                TranslateString.getTranslation(context.getString(R.string.ps_removing_puzzle))
            }

            val snackbarResult = snackbarHostState.showSnackbar(message)
            if (snackbarResult == SnackbarResult.ActionPerformed) {
                // Undo clicked, so revert the bookmark change
                model.bookmarkPuzzle(puzzle)
            }
        }
    }

    // Display the composable
    when {
        // Branch order matters: loading wins over error, and a non-empty error hides any list.
        state.isLoading -> LoadingScreen()
        state.error.isNotEmpty() -> Text(text = "Error: ${state.error}")
        bookmarkedPuzzles.isEmpty() -> EmptySavedContentSection("puzzles")
        else -> {
            LazyColumn {
                // Keying by puzzleid keeps each row's state with its puzzle as the list changes,
                // so ids must be unique within the list.
                itemsIndexed(bookmarkedPuzzles, key = { _, item -> item.puzzleid.toString() }) { _, item ->
                    PuzzlerPuzzleItem(item, clickHandler, bookmarkClickHandler, true)
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = LocalCustomColorPalette.current.dividerColor
                    )
                }
            }
        }
    }
}
