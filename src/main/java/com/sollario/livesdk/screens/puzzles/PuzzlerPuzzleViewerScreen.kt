/*
 * Shows one puzzle full screen: a top bar with the puzzle's name, date, back button and bookmark
 * toggle, and below it a WebView that renders an HTML string held by the puzzles view model. The
 * screen gets its view model from the SDK container, asks it to load the puzzle by URL and id, and
 * logs a view event when it enters composition. It then draws from two streams: the puzzles state,
 * which supplies the PuzzleItem for the top bar and bookmark, and the puzzle viewer LiveData,
 * which supplies the HTML. Nothing is drawn until the state holds a puzzle, and a loading screen
 * is shown until the HTML is non-empty. Bookmark taps go to the view model and show a snackbar
 * when a bookmark is added.
 */
package com.sollario.livesdk.screens.puzzles

import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.convertDateToPuzzler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PuzzlerPuzzleViewerScreen(
    puzzleId: String,
    puzzleUrl: String,
) {
    // Used to look up the snackbar strings and passed to loadPuzzle.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val puzzlesSnackbarHostState = remember { SnackbarHostState() }
    // Without keys, the factory runs once each time this screen enters composition, and
    // recompositions reuse the same view model.
    val newsContainerViewModel = remember {
        SollaRioSdk.sollaRioSdkContainer.puzzlerPuzzlesViewModelFactory.create()
    }
    // The StateFlow is collected into Compose state, so each new puzzlesState value recomposes the
    // screen.
    val puzzlesUIState by remember { newsContainerViewModel.puzzlesState }.collectAsState()
    val puzzlerPuzzle = puzzlesUIState.puzzlerPuzzle
    // Keyed on puzzlerPuzzle: when the state delivers a different puzzle, a fresh holder is built
    // with it; otherwise the same holder survives recompositions.
    val basePuzzle = remember(puzzlerPuzzle) {
        mutableStateOf(puzzlesUIState.puzzlerPuzzle)
    }
    // Starts as "" until the LiveData emits, and the body treats that as still loading.
    val puzzleViewerData = newsContainerViewModel.puzzleViewerFlow.observeAsState("")
    // The key never changes, so this runs once per entry into composition and is cancelled when
    // the screen leaves. loadPuzzle and getPuzzle run in this order in one coroutine. It sits
    // above the early return below, so loading starts while no puzzle is available yet.
    LaunchedEffect(true) {
        newsContainerViewModel.loadPuzzle(puzzleUrl, puzzleId, context = context)
        newsContainerViewModel.getPuzzle(puzzleId = puzzleId)
    }

    LaunchedEffect(true) {
        // A separate effect runs in its own coroutine, so tracking does not wait for the loading
        // calls above.
        newsContainerViewModel.trackPuzzleViewEvent()
    }


    // The same behavior is shared by the Scaffold's nestedScroll and the top bar, so scrolled
    // content is linked to the bar, which stays pinned.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    // While the state holds no puzzle, the composable returns before the Scaffold, so the screen
    // is blank until one arrives.
    val finalBasePuzzle = basePuzzle.value ?: return


    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            Column {
                PuzzlesTopBar(
                    finalBasePuzzle,
                    scrollBehavior,
                    {
                        coroutineScope.launch {
                            // This is the status after the toggle. For example, bookmarkStatus
                            // false gives true here, so the snackbar appears only when a bookmark
                            // is added, not when one is removed. The lambda reads the puzzle from
                            // the composition that built it.
                            val isBookmarked =
                                !finalBasePuzzle.bookmarkStatus
                            // Started before the snackbar, so the toggle does not wait for the
                            // snackbar to be dismissed or time out.
                            launch {
                                newsContainerViewModel.bookmarkPuzzle(finalBasePuzzle)
                            }

                            if (isBookmarked) {

                                // showSnackbar suspends until the snackbar is dismissed or times
                                // out.
                                puzzlesSnackbarHostState.showSnackbar(
                                    context.getString(R.string.bookmark_added_msg),
                                    duration = SnackbarDuration.Short,
                                    actionLabel = context.getString(R.string.cta_ok)
                                )
                            }

                        }
                    }
                )
                // Thin line separating the top bar from the puzzle body.
                HorizontalDivider(thickness = 1.dp, color = LocalCustomColorPalette.current.dividerColor)
            }

        },
        snackbarHost = {
            SnackbarHost(
                hostState = puzzlesSnackbarHostState,
                snackbar = { data ->
                    Snackbar(
                        action = {
                            TextButton(onClick = { puzzlesSnackbarHostState.currentSnackbarData?.dismiss() }) {
                                // The custom action button dismisses whichever snackbar is
                                // showing, and its label is empty when none was given.
                                Text(text = data.visuals.actionLabel ?: "")
                            }
                        }
                    ) {
                        Text(text = data.visuals.message)
                    }
                }
            )
        },
        content = { paddingValues ->

            if (!TextUtils.isEmpty(finalBasePuzzle.url)) {
                // Reached only when the puzzle has a non-empty url; otherwise the body below the
                // top bar stays empty. Logs the current HTML on every recomposition of this block.
                Log.d("finalBasePuzzle", " basePuzzle 3 :: ${puzzleViewerData.value}")
                Column(modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize()) {
                    // TextUtils.isEmpty is true for both null and "", so the initial value and a
                    // null emission both show the loading screen.
                    if (!TextUtils.isEmpty(puzzleViewerData.value)){
                    val webViewHolder = Ref.ObjectRef<WebView>()
                    val bridgeHolder = Ref.ObjectRef<Any>()
                            // The factory builds the WebView once per AndroidView instance.
                            // Because update reads puzzleViewerData.value, it runs after creation
                            // and again whenever that value changes, reloading the whole HTML each
                            // time.
                            AndroidView(
                                factory = { viewContext ->
                                    WebView(viewContext).also { view ->
                                        view.settings.javaScriptEnabled = true
                                        // With a WebViewClient set, link navigation loads inside
                                        // this WebView instead of handing the URL to another app.
                                        val client = WebViewClient()
                                        view.webViewClient = client
                                        bridgeHolder.element = client
                                        webViewHolder.element = view
                                    }
                                },
                                modifier = Modifier
                                    .clip(RectangleShape)
                                    .fillMaxSize(),
                                update = {
                                    it.loadDataWithBaseURL(
                                        null,
                                        puzzleViewerData.value ?: "",
                                        "text/html",
                                        "UTF-8",
                                        null
                                    )
                                }
                            )
                    }else{
                        // Shown until the view model emits non-empty HTML.
                        LoadingScreen()
                    }
                }
            }
        }
    )
}

/**
 * Stateless top bar: a centered title with the name and formatted date, a back button, and a
 * bookmark button whose icon follows the passed item and whose tap calls bookmarkPressed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PuzzlesTopBar(
    puzzleItem: PuzzleItem,
    scrollBehavior: TopAppBarScrollBehavior,
    bookmarkPressed: () -> Unit
) {
    // This is null when no dispatcher owner is provided, and the back button then does nothing.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // With no key, this lambda is built once and keeps the dispatcher from the first composition.
    val onBackPressed = remember { { backDispatcher?.onBackPressed() } }

    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.background,
        navigationIconContentColor = LocalCustomColorPalette.current.iconColor,
        titleContentColor = LocalCustomColorPalette.current.textColor,
        actionIconContentColor = LocalCustomColorPalette.current.iconColor
    )

    TopAppBar(title = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
                // Shows empty text when the puzzle has no name.
                Text(text = puzzleItem.name ?: "", color = LocalCustomColorPalette.current.textColor, style = MaterialTheme.typography.headlineSmall)
                // A null date gives empty text; otherwise the date is formatted with
                // convertDateToPuzzler.
                Text(
                    text = puzzleItem.date?.let { it.convertDateToPuzzler() } ?: "",
                    color = LocalCustomColorPalette.current.textColor, fontWeight = FontWeight.Normal,
                    style = MaterialTheme.typography.headlineSmall
                )
            }
        }

    }, navigationIcon = {
        IconButton(
            onClick = remember(onBackPressed) { { onBackPressed() } },
            modifier = Modifier
                .size(30 .dp)
                .padding(start = 10 .dp),

            ) { Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.close),
            modifier = Modifier.size(24 .dp)
        ) }
    }, actions = {
        val onBookmarkClick = remember(bookmarkPressed) { { bookmarkPressed() } }
        IconButton(
            onClick = onBookmarkClick,
            modifier = Modifier
                .size(30 .dp)
                .padding(end = 10 .dp),

            ) {
            // The icon follows puzzleItem.bookmarkStatus, so it changes only when a new PuzzleItem
            // is passed in after the toggle.
            Icon(
                imageVector = ImageVector.vectorResource(
                    id = if (puzzleItem.bookmarkStatus) {
                        R.drawable.ic_bookmark
                    } else {
                        R.drawable.ic_bookmark_empty
                    }
                ),
                tint = LocalCustomColorPalette.current.iconColor,
                modifier = Modifier.fillMaxSize(),
                contentDescription = stringResource(R.string.bookmark)
            )
        }
    }, colors = colors,  scrollBehavior = scrollBehavior)
}
