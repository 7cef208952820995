/*
 * Shows one puzzle full-screen. A view model from the SDK container fetches the puzzle by id, and
 * its state drives a Scaffold: the top bar has back and bookmark buttons, and the body holds a
 * WebView on the puzzle's HTML5 URL. A bookmark tap goes from the bar's button through
 * puzzleViewerScreenBookmarkPressed into the view model, while the bar flips its own icon locally.
 * The WebView is built by puzzleViewerFactory and loaded by puzzleViewerUpdate, which marks the
 * view's tag so the page isn't reloaded on later recompositions.
 */
package com.sollario.livesdk.screens.puzzles

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.shared.ActionBarButton
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.viewmodels.PuzzlesViewModel
import kotlin.jvm.internal.Ref

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PuzzleViewerScreen(
    puzzleId: String

) {

    val context = LocalContext.current
    // remember keeps one view model across recompositions; a new one is made only when this
    // composable enters composition afresh.
    val puzzleViewModelEntry: PuzzlesViewModel = remember { SollaRioSdk.sollaRioSdkContainer.puzzlesViewModelFactory.create() }
    // Reading puzzleViewModel.value below subscribes this composable, so each new state from the
    // view model recomposes the screen.
    val puzzleViewModel = remember { puzzleViewModelEntry.state }.collectAsState()


    // A constant key runs the fetch once per entry into composition, not on every recomposition.
    LaunchedEffect(true) {
        puzzleViewModelEntry.getPuzzle(puzzleId)
    }


    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()

    // Until the puzzle arrives nothing at all is drawn, not even the top bar with its back button.
    if(puzzleViewModel.value.puzzle != null){
        Scaffold(
            modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = { PuzzlesTopBar(puzzleViewModel.value.puzzle?.bookmarkStatus ?: false, scrollBehavior,
                { puzzleViewerScreenBookmarkPressed(puzzleViewModel, puzzleViewModelEntry) }


            )},

            content = { contentPadding ->

                if(puzzleViewModel.value.puzzle?.technologies != null) {
                    // Only the HTML5 variant of the puzzle is shown in the web view
                    val puzzleUrl =
                        puzzleViewModel.value.puzzle?.technologies?.firstOrNull { p -> p.programmingTechnology == "html5" }?.url
                    // Example: technologies listed but none with programmingTechnology "html5", or
                    // an html5 entry whose url is empty, falls through to the error message below.
                    if(!puzzleUrl.isNullOrEmpty()) {
                        Column(
                            modifier = Modifier
                                .padding(contentPadding)
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {

                            val mWebView = Ref.ObjectRef<WebView?>()
                            val loadingWebview = Ref.ObjectRef<WebView?>()

                            // AndroidView runs factory once to create the WebView, then runs
                            // update after creation and on later recompositions. On the first
                            // update the tag differs from puzzleUrl, so the page loads; after a
                            // bookmark tap the tag already matches and nothing reloads.
                            AndroidView(
                                factory = puzzleViewerFactory(
                                    mWebView,
                                    loadingWebview,
                                ), modifier = Modifier
                                    .clip(RectangleShape)
                                    .fillMaxSize(), update = puzzleViewerUpdate(mWebView, puzzleUrl)
                            )
                        }
                    }else{
                        LoadingScreen("Unable to load puzzle")
                    }
                } else {


                    // The puzzle is loaded but its technologies are still null, so a loading
                    // screen is shown.
                    LoadingScreen()

                }

            }

        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PuzzlesTopBar(
    isBookmarked: Boolean,
    scrollBehavior: TopAppBarScrollBehavior,
    bookmarkPressed: () -> Unit


) {

    // Seeded from isBookmarked only on first composition; after that each tap flips it through
    // puzzlesTopBarBookmarkClick, and later isBookmarked values don't reset it.
    val puzzleIsBookmarked = remember { mutableStateOf(isBookmarked)}
    val backPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // With no back-dispatcher owner in the composition the dispatcher is null, and pressing back
    // does nothing.
    val backButtonPress = remember {
        { backPressedDispatcher?.onBackPressed() }
    }


    Box(
        contentAlignment = Alignment.TopCenter
    ) {
        Column {
            TopAppBar(
                title = { },
                navigationIcon = {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {

                        IconButton(
                            onClick = { backButtonPress() },
                            modifier = Modifier.size(24.dp),
                        ) {
                            PuzzleViewerBackIcon.content()
                        }
                    }
                },
                actions = {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon follows the local state, so it changes on tap without waiting
                        // for the view model's new state.
                        val icon = if (puzzleIsBookmarked.value) R.drawable.bookmarked else R.drawable.unbookmarked
                        ActionBarButton(icon, function = puzzlesTopBarBookmarkClick(bookmarkPressed, puzzleIsBookmarked))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    navigationIconContentColor = localCustomColorPalette.current.iconColor,
                    titleContentColor = localCustomColorPalette.current.textColor,
                    actionIconContentColor = localCustomColorPalette.current.iconColor
                ),
                scrollBehavior = scrollBehavior
            )
        }
    }
}

/** Builds the puzzle's web view (JavaScript and storage on, links stay in it) and keeps it in both holders. */
internal fun puzzleViewerFactory(webView: Ref.ObjectRef<WebView?>, loadingWebView: Ref.ObjectRef<WebView?>): (Context) -> WebView = { context ->
    WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
        webView.element = this
        loadingWebView.element = this
    }
}

/** Loads the puzzle's URL, once: later recompositions (e.g. a bookmark tap) leave the page as it is. */
internal fun puzzleViewerUpdate(webView: Ref.ObjectRef<WebView?>, puzzleUrl: String): (WebView) -> Unit = { view ->
    if (view.tag != puzzleUrl) { view.tag = puzzleUrl; view.loadUrl(puzzleUrl) }
}

/**
 * Reads the state at tap time, so the latest loaded puzzle is passed whole to the view model; with
 * no puzzle the tap does nothing.
 */
internal fun puzzleViewerScreenBookmarkPressed(state: State<PuzzlesScreenState>, viewModel: PuzzlesViewModel) {
    state.value.puzzle?.let { viewModel.bookmarkPuzzle(it) }
}

/** The top bar's bookmark button: tells the screen, then flips its own icon. */
internal fun puzzlesTopBarBookmarkClick(bookmarkPressed: () -> Unit, isBookmarked: MutableState<Boolean>): () -> Unit = {
    bookmarkPressed()
    isBookmarked.value = !isBookmarked.value
}
