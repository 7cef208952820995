/*
 * Builds the Play tab, which waits for the app config flag, then asks the view model for media
 * items and shows one tab and one pager page per section. The tab row and the pager stay in step
 * through a shared selected-page integer: swipes write it from the pager's current page, and tab
 * clicks write it and then animate the pager. Each page picks its content by section kind (video
 * list, podcast, web view or puzzles), and the first three show an offline view when there is no
 * network. The tab indicator is drawn under each label using text widths that the tabs measure.
 * bookMarkVideo toggles a video bookmark and offers an undo snackbar.
 */
package com.app.parentapp.screens

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.app.parentapp.R
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.screens.play.MediaItems
import com.sollario.livesdk.screens.play.VideoWebview
import com.sollario.livesdk.screens.play.VideoList
import com.sollario.livesdk.screens.podcast.PodcastScreen
import com.sollario.livesdk.screens.puzzles.PuzzlerPuzzlesScreen
import com.sollario.livesdk.screens.puzzles.PuzzlesScreen
import com.sollario.livesdk.ui.shared.CustomScrollableTabRow
import com.sollario.livesdk.ui.shared.DisplayOfflineUI
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.NetworkConnectionState
import com.sollario.livesdk.util.NetworkListener
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.PlayScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PlayScreen(navController: NavHostController) {

    // Create the ViewModel using the factory
    val model = remember { SollaRioSdk.sollaRioSdkContainer.playScreenViewModelFactory.create() }
    // Starts false, and the media fetch below is keyed on it, so the effect restarts whenever the
    // flag changes and fetches only on the true value.
    val appConfigFetched by model.appConfigFetched.collectAsState()

    // Fetch media items only after config is loaded
    LaunchedEffect(appConfigFetched) {
        if (appConfigFetched) {
            model.getMediaItems()
        }
    }

    val coroutineScope = rememberCoroutineScope()
    // Single source of truth for which tab is highlighted; both the pager collector and tab clicks
    // write it.
    val selectedPage = remember { mutableIntStateOf(0) }
    // Null until the view model publishes sections; everything below treats null like an empty
    // list.
    val sectionItems by model.sectionsList.observeAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // The page count is read lazily from sectionItems, so the pager has 0 pages while sections are
    // null and grows once they arrive.
    val pagerState = rememberPagerState(pageCount = {
         sectionItems?.size ?: 0
    })

    // Mirrors pager swipes into selectedPage; snapshotFlow emits each time currentPage changes, so
    // a swipe to page 2 sets the tab index to 2 without a click.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .collect { page ->
                selectedPage.intValue = page
            }
    }

    // Render UI once config and sections are ready
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->

        Column(
            modifier = Modifier.padding(
                top = innerPadding.calculateTopPadding(),
                bottom = innerPadding.calculateBottomPadding()
            )
        ) {
            // Both the fetched flag and a non-null config are required; if either is missing the
            // spinner branch shows instead.
            if (appConfigFetched && model.appConfig != null) {
                model.appConfig?.let { appConfig ->
                    Column {

                        // An empty or null section list renders nothing here, neither tabs nor
                        // spinner.
                        sectionItems?.takeIf { it.isNotEmpty() }?.let { tabs ->
                            if (tabs.size > 1) {
                                // With a single section the tab row is skipped and only the pager
                                // is shown. A click sets the index at once so the tab highlights
                                // immediately, then scrolls the pager, whose collector writes the
                                // same value again when it lands.
                                TopTabs(tabs.toList(), appConfig, model, selectedPage.intValue) { index ->
                                    selectedPage.intValue = index
                                    coroutineScope.launch { pagerState.animateScrollToPage(index) }
                                }
                            }
                            // A 1dp divider between the tab row and the pager, drawn even when the
                            // tab row is skipped.
                            Spacer(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(LocalCustomColorPalette.current.dividerColor)
                            )
                            Pager(
                                tabs,
                                pagerState,
                                appConfig,
                                navController,
                                model,
                                snackbarHostState,
                            )
                        }
                    }
                }
            } else {
                // Shown while the config is not yet fetched or is null.
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }
            }
        }
    }
}


@Composable
private fun Pager(
    sections: List<MediaItems>,
    pagerState: PagerState,
    appConfig: AppConfig,
    navController: NavHostController,
    model: PlayScreenViewModel,
    snackbarHostState: SnackbarHostState? = null
) {
    // Page cache map from the view model; only its first value is used for the video page.
    val videoItems = model.mPageCacheLiveData.observeAsState()
    val isLoading = model.isLoading.collectAsState()

    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val connectivityState = NetworkListener()
    val connection by connectivityState.rememberConnectivityState()
    // Only the Available state counts as connected; any other state shows the offline UI.
    val isConnected = connection == NetworkConnectionState.Available
    // Each page index maps into sections, whose size is the pager's page count.
    HorizontalPager(state = pagerState) { page ->
        when (sections[page]) {
            MediaItems.VIDEO -> {
                // The true key never changes, so loadVideo runs once each time this page enters
                // composition and again only if the pager disposes and recomposes the page.
                LaunchedEffect(true) {
                    loadVideo(appConfig, model)
                }
                if (isConnected) {
                    // If loading, show loading UI
                    if (isLoading.value) {
                        // While loading, the spinner replaces the list even if cached items exist.
                        Box(
                            modifier = Modifier
                                .fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            CircularProgressIndicator(Modifier.align(Alignment.Center))
                        }
                    } else {
                        // Otherwise, show the appropriate UI based on the state and videos
                        if (!videoItems.value.isNullOrEmpty()) {
                            // Takes the first entry in the map's iteration order; with an empty or
                            // null map nothing is drawn.
                            videoItems.value?.values?.toList()?.get(0)?.let { mediaItems ->
                                VideoList(
                                    model,
                                    navController,
                                    mediaItems,
                                    noOpCardAction,
                                    pressShareAction(model, context),
                                    bookmarkAction(context, snackbarHostState, coroutineScope, model)
                                )
                            }
                        }
                    }
                } else{
                    // When offline, the loading effect above still launches, but only the offline
                    // view is drawn.
                    DisplayOfflineUI(appConfig)
                }
            }

            MediaItems.PODCAST -> {
                // Runs podcastEffect once per entry into composition, whether or not the device is
                // connected.
                LaunchedEffect(true) {
                    podcastEffect()
                }
                if (isConnected){
                    PodcastScreen(podcastNavigation(navController))
                } else{
                    DisplayOfflineUI(appConfig)
                }

            }

            MediaItems.WEBVIEW -> {
                // Finds the first media entry whose type matches the web view type, ignoring case;
                // null entries compare as not equal and are skipped.
                val mediaItem = appConfig.media?.firstOrNull {
                    it?.type.equals(MediaItems.WEBVIEW.type, ignoreCase = true)
                }
                if (isConnected) {
                    // A missing, empty or blank URL leaves the page empty rather than loading a
                    // web view.
                    mediaItem?.value?.takeIf { it.isNotBlank() }?.let { url ->
                        VideoWebview(
                            isPremium = false,
                            url = url,
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RectangleShape),
                            null
                        )
                    }
                } else{
                    DisplayOfflineUI(appConfig)
                }

            }

            MediaItems.PUZZLE -> {
                // Puzzles have no connectivity check here, unlike the other page kinds.
                puzzlePage(appConfig, navController)
            }

            else -> {}
        }
    }
}

@Composable
private fun puzzlePage(appConfig: AppConfig, navController: NavHostController) {
    // A non-empty puzzler URL takes priority over every other puzzle source.
    val puzzlerUrl = appConfig.app?.puzzlerurl
    if (!puzzlerUrl.isNullOrEmpty()) {
        // Each branch remembers its own view model, and its LaunchedEffect(Unit) tracks the screen
        // event once per composition of the page.
        val viewModel =
            remember { SollaRioSdk.sollaRioSdkContainer.puzzlerPuzzlesViewModelFactory.create() }
        LaunchedEffect(Unit) {
            viewModel.trackPuzzleScreenEvent()
        }
        PuzzlerPuzzlesScreen(puzzlerUrl, viewModel, navController)
    } else {
        val viewModel =
            remember { SollaRioSdk.sollaRioSdkContainer.puzzlesViewModelFactory.create() }
        LaunchedEffect(Unit) {
            viewModel.trackPuzzleScreenEvent()
        }
        // let is called without a safe call, so the block also runs when puzzleappguid is null,
        // and the isNullOrEmpty check handles that case.
        appConfig.app?.puzzleappguid.let {
            if (!it.isNullOrEmpty())
                WebviewPuzzleScreen(appConfig, navController)
            else {
                // In this branch puzzlerUrl is already null or empty, so PuzzlesScreen is reached
                // only when puzzles.value is non-empty; otherwise the web view puzzle screen is
                // used.
                val url = appConfig.puzzles?.value ?: puzzlerUrl
                if (!url.isNullOrEmpty()) {
                    PuzzlesScreen(appConfig, url, viewModel, navController)
                } else {
                    WebviewPuzzleScreen(appConfig, navController)
                }
            }
        }
    }
}

@Composable
private fun TopTabs(
    tabs: List<MediaItems>,
    config: AppConfig,
    model: PlayScreenViewModel,
    selectedPage: Int,
    onTabSelected: (Int) -> Unit
) {

    // One width state per tab, created on first composition and shared by index with SetupTabs,
    // which writes the widths, and SetupTabsIndicator, which reads them.
    val textWidths = remember { tabs.map { mutableFloatStateOf(0f) } }
    var backgroundColor = MaterialTheme.colorScheme.background
    var textColor = LocalCustomColorPalette.current.textColor
    var indicatorColor = MaterialTheme.colorScheme.primary
    // The inverted ribbon colors are applied only in light theme; dark theme always keeps the
    // default background, text and primary indicator.
    if (!isSystemInDarkTheme()) {
        config.app?.theme?.let {
            if (it.useinvertedribboncolors) {
                backgroundColor = MaterialTheme.colorScheme.primary
                textColor = LocalCustomColorPalette.current.inverseTextColor
                indicatorColor = Color.White
            }
        }
    }

    // Phones use the Material scrollable tab row and tablets use the custom one, each with its own
    // indicator offset modifier; both share the same tabs and indicator drawing.
    val isTablet = Util().isTabletDevice(LocalConfiguration.current)
    if (!isTablet) {
        // selectedPage must be a valid index into tabs, because the indicator reads
        // tabPositions[selectedPage].
        ScrollableTabRow(
            selectedTabIndex = selectedPage,
            modifier = Modifier
                .fillMaxWidth()
                .height(35.dp),
            containerColor = backgroundColor,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                SetupTabsIndicator(selectedPage, textWidths, indicatorColor, with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[selectedPage]) })
            }
        ) {
            // textWidths is passed down so each label can record its measured width for the
            // indicator.
            SetupTabs(tabs, selectedPage, onTabSelected, config, textColor, textWidths)
        }
    } else {
        CustomScrollableTabRow(
            selectedTabIndex = selectedPage,
            modifier = Modifier
                .fillMaxWidth()
                .height(35.dp),
            containerColor = backgroundColor,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                SetupTabsIndicator(selectedPage, textWidths, indicatorColor, with(com.sollario.livesdk.ui.shared.TabRowDefaults) { Modifier.tabIndicatorOffsetCustom(tabPositions[selectedPage]) })
            }
        ) {
            // Same tab content as the phone row; only the container and indicator offset differ.
            SetupTabs(tabs, selectedPage, onTabSelected, config, textColor, textWidths)
        }
    }
}

@Composable
private fun SetupTabs(
    tabs: List<MediaItems>,
    selectedPage: Int,
    onTabSelected: (Int) -> Unit,
    config: AppConfig,
    textColor: Color,
    textWidths: List<MutableFloatState>
) {
    // The list index doubles as the pager page index, so the order of tabs must match the sections
    // order in the pager.
    tabs.forEachIndexed { index, tab ->
        Tab(
            selected = selectedPage == index,
            onClick = { onTabSelected(index) },
            modifier = Modifier.fillMaxWidth(),
            text = {
                Text(
                    text = tab.dynamicName,
                    modifier = Modifier
                        .onGloballyPositioned { coordinates ->
                            textWidths[index].floatValue = coordinates.size.width.toFloat()
                        },
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = if (selectedPage == index) FontWeight.Bold else FontWeight.Normal,
                    style = if (config.app?.theme?.ribbontheme?.useSecondaryFont == true) MaterialTheme.typography.labelLarge else MaterialTheme.typography.titleMedium
                )
            }
        )
    }
}

/**
 * Draws a 2dp bar only as wide as the selected label's text rather than the whole tab.
 */
@Composable
private fun SetupTabsIndicator(
    selectedPage: Int,
    textWidths: List<MutableFloatState>,
    canvasColor: Color,
    modifier: Modifier
) {
    // The modifier offsets and sizes the canvas to the selected tab's position, so size here is
    // the tab's box.
    Canvas(modifier) {
        val strokeHeight = 2.dp.toPx()
        // Reads the width last reported by onGloballyPositioned; it is 0 before the first layout,
        // which draws a zero-width bar.
        val animatedWidth = textWidths[selectedPage].floatValue

        val indicatorWidth = animatedWidth
        // Centers the bar under the text: a 120px tab with an 80px label starts at (120 - 80) / 2
        // = 20px.
        val indicatorStartX = (size.width - indicatorWidth) / 2

        // At density 2 with a 70px-high box, the bar's top is 70 - 13 - 4 = 53px, so it ends 13px
        // above the bottom.
        val indicatorY = size.height - 6.5.dp.toPx() - strokeHeight // Position from bottom with padding

        drawRect(
            color = canvasColor,
            topLeft = Offset(indicatorStartX, indicatorY),
            size = Size(indicatorWidth, strokeHeight)
        )
    }
}

/**
 * Uses the snackbar and coroutine scope passed in from the caller; a null host state means no
 * snackbar and therefore no undo.
 */
fun bookMarkVideo(
    context: Context,
    card: ArticleCardData,
    snackbarHostState: SnackbarHostState?,
    coroutineScope: CoroutineScope, viewModel: PlayScreenViewModel,
    cancelBookmarkAction : () -> Unit
) {
    // The card is serialized before the branch, so the same JSON reflects the card as passed in.
    val json = Gson().toJson(card)
    // When hasAccess returns true, an account action event is sent and the bookmark is left
    // unchanged.
    if (viewModel.hasAccess(MediaItems.VIDEO)) {
        ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
    } else {
        // Changes the bookmark first, then shows the message in a coroutine, because showSnackbar
        // suspends until dismissed.
        viewModel.changeArticleBookmarkStatus(card, "VIDEO", json)
        coroutineScope.launch {
            // The message is picked from card.isBookmarked as read at this point, then translated;
            // a null translation skips the snackbar and leaves the result null.
            val snackbarResult = TranslateString.getTranslation(
                if (card.isBookmarked) context.getString(
                    R.string.ps_play_bookmarking_video
                ) else context.getString(
                    R.string.ps_play_removing_bookmark
                )
            )?.let { message ->
                snackbarHostState?.showSnackbar(message = message, actionLabel = "Undo")
            }

            // Only an Undo tap reverts; a timeout or swipe dismissal keeps the change.
            if (snackbarResult == SnackbarResult.ActionPerformed) {
                // Calls the caller's undo callback first, then asks the view model to change the
                // bookmark status again, passing an empty string in place of the JSON.
                cancelBookmarkAction()
                viewModel.changeArticleBookmarkStatus(card, "VIDEO","")
            }
        }
    }
}
