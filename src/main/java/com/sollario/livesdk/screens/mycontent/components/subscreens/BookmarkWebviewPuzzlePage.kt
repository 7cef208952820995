/*
 * Shows the user's bookmarked web-view puzzles as a list and lets them open one or change its
 * bookmark. A view model supplies a state flow of loading, error, empty and puzzle data, and a
 * bookmark fetch is requested once on entry. Tapping a row navigates to the web-view loader route.
 * Tapping a row's bookmark icon calls the view model, then shows a snackbar message through the
 * caller's SnackbarHostState.
 */
package com.sollario.livesdk.screens.mycontent.components.subscreens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.screens.mycontent.components.EmptySavedContentSection
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.ui.shared.WebviewPuzzleItemScreen
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.WebviewPuzzleViewModel

import android.net.Uri

import java.net.URLEncoder

import kotlinx.coroutines.launch

@Composable
fun BookmarkWebviewPuzzlePage(navController: NavController,snackbarHostState : SnackbarHostState) {
    val context = LocalContext.current
    // The view model is built by the SDK container's factory inside remember, so recompositions
    // reuse one instance and its state.
    val webviewPuzzleViewModel : WebviewPuzzleViewModel = remember { SollaRioSdk.sollaRioSdkContainer.webviewPuzzleViewModelFactory.create() }

    val coroutineScope = rememberCoroutineScope()
    // The flow is collected as Compose state, so any emission from the view model recomposes the
    // when block below.
    val dataState by remember { webviewPuzzleViewModel.bookmarkedPuzzleScreenDataState }.collectAsState()

    // The constant key makes this effect run only once per entry into composition, not on
    // recomposition.
    LaunchedEffect(true) {
        webviewPuzzleViewModel.getBookmarkedPuzzles()
    }

    // The URL, heading and subhead are percent-encoded so their slashes and query characters stay
    // inside a single route segment each.
    val itemClickCallback : (url : String, heading : String, subhead : String) -> Unit = { url: String,heading : String,subhead : String ->
        val encodedURL = URLEncoder.encode(url, "UTF-8")
        navController.navigate(Screens.WebviewLoader.route + "/$encodedURL" + "/${Uri.encode(heading)}" + "/${Uri.encode(subhead)}")
    }
    // bookmarkPuzzle is called first, and a second call with the same item follows only when the
    // snackbar result is ActionPerformed.
    val itemBookmarkClickCallBack : (PuzzleDetails) -> Unit = { items ->
        webviewPuzzleViewModel.bookmarkPuzzle(items)
        coroutineScope.launch{
            // The message depends on bookmarkStatus as read after the first bookmarkPuzzle call,
            // so the text follows whatever state that call leaves.
            val text = if (items.bookmarkStatus){
                TranslateString.getTranslation(context.getString(R.string.ps_bookmarking_puzzle))
            }else{
                TranslateString.getTranslation(context.getString(R.string.ps_removing_puzzle))
            }
            val result = snackbarHostState.showSnackbar(text)
            if (result == SnackbarResult.ActionPerformed) {
                webviewPuzzleViewModel.bookmarkPuzzle(items)
            }
        }
    }
    Scaffold {
        Column(
            modifier = Modifier
                .padding(top = it.calculateTopPadding(), bottom = it.calculateBottomPadding())
                .fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
        {
            // Branch order sets priority: loading hides any error, and an error hides the empty
            // view even when the list is empty.
            when{
                dataState.isLoading ->{ LoadingScreen() }
                dataState.error.isNotEmpty()-> { Text(text = "Error: ${dataState.error}") }
                // The empty view appears when the flag is set or the list is empty, so the else
                // branch always has at least one puzzle.
                dataState.noResultsFound || dataState.puzzles.isEmpty() ->{ EmptySavedContentSection("puzzles") }
                else -> {
                    LazyColumn(modifier = Modifier.fillMaxWidth()) {
                        itemsIndexed(dataState.puzzles) { _, item ->
                            WebviewPuzzleItemScreen(
                                clickHandler = { _ ->
                                    itemClickCallback(item.url, item.name, item.date)
                                },
                                bookmarkClickHandler = remember(itemBookmarkClickCallBack) {
                                    { puzzle: PuzzleDetails -> itemBookmarkClickCallBack(puzzle) }
                                },
                                puzzle = item,
                                showPuzzleDate= true
                            )
                            // A divider follows every row, including the last one.
                            HorizontalDivider(
                                thickness = 1.dp,
                                color = LocalCustomColorPalette.current.dividerColor
                            )
                        }
                    }
                }
            }
        }
    }
}
