/*
 * Shows a web page under a top bar that lets the user bookmark the puzzle matching the page's URL,
 * with a spinner over the page until it first finishes loading. A view model from the SDK
 * container supplies the puzzle list as observed state. The URL is looked up in that list, and
 * nothing is drawn while no puzzle matches or the URL is null. A bookmark tap goes to the view
 * model first. A snackbar with a translated message then runs in a coroutine tied to this
 * composition.
 */
package com.sollario.livesdk.screens

import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.util.translation.TranslateString

import kotlinx.coroutines.launch

/**
 * The url is the only key used both to find the puzzle and to load the page. The heading and
 * subHeading are passed unchanged to the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebviewLoader(modifier: Modifier, url: String?, heading: String? = null, subHeading: String? = null) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    // The remember call keeps a single view model for as long as this composable stays in the
    // composition, so recompositions reuse its state.
    val webviewPuzzleViewModel = remember {
        SollaRioSdk.getSollaRioSdkContainer().webviewPuzzleViewModelFactory.create()
    }
    // This starts true and is only ever set to false, in onPageFinished. The spinner therefore
    // disappears after the first finished load and does not return.
    val webviewLoading = remember { mutableStateOf(true) }
    val webView = remember { mutableStateOf<WebView?>(null) }
    val webviewPuzzleScreenState = remember { webviewPuzzleViewModel.puzzleScreenState }
    // Reading the collected value here makes this composable recompose whenever the view model
    // publishes a new puzzle list.
    val puzzles = webviewPuzzleScreenState.collectAsState().value.puzzles
    // The lookup is keyed on both the list and the url, so it reruns when either changes. A null
    // url gives a null puzzle without asking the view model.
    val puzzle = remember(puzzles, url) { derivedStateOf { url?.let { webviewPuzzleViewModel.getPuzzleItem(it) } } }

    val onBookmarkClicked: (PuzzleDetails) -> Unit = { puzzleDetails ->
        webviewPuzzleViewModel.bookmarkPuzzle(puzzleDetails)

        coroutineScope.launch {
            // The status is read from the same object just passed to bookmarkPuzzle. True picks
            // the bookmarking text and false the removal text.
            val message = if (puzzleDetails.bookmarkStatus) {
                TranslateString.getTranslation(context.getString(R.string.ps_bookmarking_puzzle))
            } else {
                TranslateString.getTranslation(context.getString(R.string.ps_removing_puzzle))
            }

            // Show the snackbar and await the result (result will be Dismissed or ActionPerformed)
            val result = snackbarHostState.showSnackbar(
                message = message
            )

            // Handle the result of the snackbar interaction
            if (result == SnackbarResult.ActionPerformed) {
                webviewPuzzleViewModel.bookmarkPuzzle(puzzleDetails) // Reverse the action if the snackbar action was performed
            }
        }
    }

    // With no matching puzzle, neither the scaffold nor the WebView is composed.
    puzzle.value?.let {
        val topBarAction: @Composable () -> Unit = {
            WebviewPuzzleTopBar(it, heading, subHeading, scrollBehavior) {
                onBookmarkClicked(it)
            }
        }

        Scaffold(
            modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = topBarAction
        ) { contentPadding ->
            AndroidView(factory = { viewContext ->
                // Keep a reference to the created WebView so its client can be configured on update
                WebView(viewContext).also { createdView -> webView.value = createdView }
            }, modifier = modifier.padding(contentPadding), update = { view ->
                webView.value?.webViewClient = object : WebViewClient() {
                    // Writing the Compose state below triggers a recomposition that removes the
                    // spinner overlay.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Once the page has finished loading
                        webviewLoading.value = false
                    }
                }

                url?.let { url: String ->
                    if (url.isNotEmpty()) {
                        // An empty url string is skipped, so the WebView stays blank, and the
                        // spinner stays up because no page ever finishes.
                        view.loadUrl(url)
                    }
                }
            })

            // The box is drawn after the AndroidView in the same content, so the spinner sits on
            // top of the page.
            if (webviewLoading.value == true) {
                // Displays a loading spinner in the center of the screen
                Box(
                    modifier = Modifier
                        .padding(contentPadding)
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
            }
        }
    }
}
