/*
 * Builds the my-content screen from a top tab row, an optional row of pill-shaped sub-section tabs
 * and a horizontal pager whose pages come from the view model's page list. Paging drives the
 * selection: a collector on the pager's current page sets the selected tab, the sub-section,
 * whether sub-sections show, the remembered page, and sends tracking. Tab clicks go the other way,
 * finding the matching page in model.pages and animating the pager to it. The pager has no pages
 * until countPages updates pageCount, and each page's item type string chooses what it shows.
 */
package com.sollario.livesdk.screens.mycontent

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.MyContentItem
import com.sollario.livesdk.screens.mycontent.components.BookmarkPagesList
import com.sollario.livesdk.screens.mycontent.components.MyContentTabLayout
import com.sollario.livesdk.screens.mycontent.components.subscreens.BookmarkArticlesList
import com.sollario.livesdk.screens.mycontent.components.subscreens.BookmarkWebviewPuzzlePage
import com.sollario.livesdk.screens.mycontent.components.subscreens.BookmarkedEditionsPage
import com.sollario.livesdk.screens.mycontent.components.subscreens.BookmarkedPodcastsPage
import com.sollario.livesdk.screens.mycontent.components.subscreens.BookmarkedPuzzlerPuzzlesPage
import com.sollario.livesdk.screens.mycontent.components.subscreens.BookmarkedPuzzlesPage
import com.sollario.livesdk.ui.shared.CustomScrollableTabRow
import com.sollario.livesdk.ui.shared.CustomSnackBar
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.viewmodels.MyContentScreenViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MyContentScreen(
    navController: NavHostController,
    appConfig: AppConfig
) {

    // Remembered so the view model is created once while this screen stays in composition, not on
    // every recomposition.
    val model = remember { SollaRioSdk.sollaRioSdkContainer.myContentViewModelFactory.create() }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Observed only to size tabCount below.
    val contentsTabState by model.contentsTabState.observeAsState()
    val showSubsections = remember { mutableStateOf(false) }
    val selectedTabName = remember { mutableStateOf("") }
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // Position inside the current tab's sub-section list, not a pager page index.
    val selectedSubSection = remember { mutableIntStateOf(0) }
    val pageCount by model.pageCount.observeAsState(0)
    // Read once from the LiveData's value rather than observed, because it only seeds the pager's
    // starting page. A null value becomes 0.
    val lastPageIndex = model.lastPageIndex.value ?: 0

    // A negative saved index starts at page 0. The count lambda reads pageCount, so the pager
    // grows when countPages posts a new count.
    val pagerState = rememberPagerState(
        initialPage = if (lastPageIndex >= 0) lastPageIndex else 0
    ) { pageCount }


    // Keyed on Unit, so the screen event and page counting run once each time the screen enters
    // composition.
    LaunchedEffect(Unit) {
        model.trackMyContentScreenEvent()
        model.countPages(appConfig)
    }

    // Sync tab selection with the current page
    LaunchedEffect(pagerState) {
        // Emits the current page once on start and again whenever it changes, so a swipe and a
        // programmatic scroll both pass through this block.
        snapshotFlow { pagerState.currentPage }.collect { currPage ->
            val currentPages = model.pages.value
            // Emissions that arrive before the page list is loaded are skipped, and the selection
            // keeps its defaults.
            if (!currentPages.isNullOrEmpty()) {
                // The pager index is used directly as an index into model.pages, so the list order
                // must match the pager's page order.
                val page = currentPages[currPage]
                selectedTabName.value = page.name
                val myContentItem = page.item

                //Auto select appropriate subsection tab
                if (page.isSubSection) {
                    // page.index is the top-level tab's index, and every sub-section page of that
                    // tab shares it. For example, a tab at index 2 with three sub-sections gives
                    // three pager pages that all select tab 2 and differ only in the sub-section
                    // index.
                    selectedTabIndex.intValue = page.index
                    // The pill to highlight is found by the page item's name within the tab's
                    // sub-sections in appConfig.
                    selectedSubSection.intValue = model.findSubSectionIndex(
                        page.item.name,
                        appConfig
                    )
                } else { // Normal tabs that aren't subsections
                    selectedTabIndex.intValue = page.index
                    // Resets to 0 so a stale pill index is not carried over when later returning
                    // to a tab with sub-sections.
                    selectedSubSection.intValue = 0
                }

                // Remember last selected page index
                model.setLastPageIndex(
                    currPage
                )

                // Decided from the tab name set above, so the sub-section row appears or
                // disappears as the user pages between tabs.
                showSubsections.value = model.shouldShowSubsections(selectedTabName.value, appConfig)
                // Track tab event
                model.trackMyContentTabEvent(
                    myContentItem
                )
            }
        }
    }

    // Dismissing the custom snackbar performs the current snackbar's action, which ends its
    // showSnackbar call with an action result.
    Scaffold(
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
            )
            { data ->
                CustomSnackBar(message = data.visuals.message, containerColor = MaterialTheme.colorScheme.primary, onDismiss = { snackbarHostState.currentSnackbarData?.performAction() })
            }
        })
    {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = it.calculateTopPadding(),
                    bottom = it.calculateBottomPadding()
                )
        ) {

            // Holds one zero width per tab item plus one more. It is remembered, so its first size
            // depends on whether contentsTabState had loaded at that moment.
            val tabCount = remember {
                mutableStateListOf<Dp>().apply {
                    add(0.dp)
                    for (i in 0 until (contentsTabState?.tabs?.items?.size ?: 0)) {
                        add(0.dp)
                    }
                }
            }
            // After each composition, the list is replaced by exactly one zero width per item
            // whenever the item list is non-empty and the sizes differ. For example, 5 items with
            // a list of 6 gives 5 zeros.
            SideEffect {
                with(contentsTabState?.tabs?.items) {
                    if(!isNullOrEmpty() && tabCount.size != size) {
                        tabCount.clear()
                        tabCount.addAll(List(size) { 0.dp })
                    }
                }
            }

            // A top-tab click scrolls to the first page whose tab index matches. For a tab with
            // sub-sections this is its first sub-section page, and the collector above then fixes
            // the pill selection.
            MyContentTabLayout(
                appconfig = appConfig,
                select = selectedTabIndex.intValue,
                appConfigResponse = appConfig,
                tabSelected = { index, _ ->
                    selectedTabIndex.intValue = index
                    scope.launch {
                        val pageIndex = model.pages.value?.indexOfFirst { page -> page.index == index } ?: -1
                        if (pageIndex >= 0) {
                            pagerState.animateScrollToPage(pageIndex)
                        }
                    }
                }
            )

            // Show sub screens under myContent screen
            if (showSubsections.value) {
                // Fetched each time this block recomposes, for the tab name the page collector
                // last set.
                val subSectionItems =
                    model.getSubSectionItems(selectedTabName.value, appConfig)
                val util = Util()
                val level =
                    util.isTabletDevice(configuration = LocalConfiguration.current)
                // Phones use the Material scrollable tab row, tablets the shared custom one. Both
                // drop the indicator and divider because the pills draw their own selected state.
                if (!level) {
                    ScrollableTabRow(
                        selectedTabIndex = selectedSubSection.intValue,
                        containerColor = LocalCustomColorPalette.current.transparentColor,
                        edgePadding = 0.dp,
                        indicator = { },
                        divider = { }
                    )
                    {
                        SetupSubTabs(
                            subSectionItems,
                            appConfig,
                            selectedSubSection.intValue,
                            scope,
                            model,
                            pagerState
                        )
                    }
                } else {
                    CustomScrollableTabRow(
                        selectedTabIndex = selectedSubSection.intValue,
                        containerColor = LocalCustomColorPalette.current.transparentColor,
                        edgePadding = 0.dp,
                        indicator = { },
                        divider = { },
                        tabs = {
                            SetupSubTabs(
                                subSectionItems,
                                appConfig,
                                selectedSubSection.intValue,
                                scope,
                                model,
                                pagerState
                            )
                        }
                    )
                }
            }

            // Page count and starting page come from pagerState, and each page's content is looked
            // up again in model.pages.
            HorizontalPager(
                state = pagerState,
            ) { page ->
                Column(modifier = Modifier.fillMaxSize()) {
                    // While the page list is null the page is an empty column.
                    model.pages.value?.get(page)?.let {
                        val myContentItem = it.item
                        // The item's type string chooses the composable, and any type not listed
                        // here leaves the page empty.
                        when (myContentItem.type){
                            "liveBookmarks" -> {
                                // The same bookmark list composable serves articles and videos,
                                // told apart only by the kind string passed.
                                BookmarkArticlesList(navController, snackbarHostState, "articles",scope)
                            }

                            "videos" -> {
                                BookmarkArticlesList(navController, snackbarHostState, "videos",scope)
                            }
                            
                            "puzzles" -> {
                                // Puzzle pages check in order: a non-empty puzzlerurl first, then
                                // a non-blank puzzleappguid, and otherwise the default bookmarked
                                // puzzles page.
                                if(!appConfig.app?.puzzlerurl.isNullOrEmpty()) {
                                    BookmarkedPuzzlerPuzzlesPage(navController, snackbarHostState, scope)
                                } else if(!appConfig.app?.puzzleappguid.isNullOrBlank()) {
                                    BookmarkWebviewPuzzlePage(navController, snackbarHostState)
                                } else {
                                    BookmarkedPuzzlesPage(navController, snackbarHostState, scope)
                                }
                            }
                            
                            "podcasts" -> {
                                BookmarkedPodcastsPage()
                            }
                            
                            "editionDownloads" -> {
                                BookmarkedEditionsPage()
                            }

                            "editionBookmarks" -> {
                                // Edition bookmarks use the page list composable with the pages
                                // kind, without the nav controller.
                                BookmarkPagesList(snackbarHostState, scope, "pages")
                            }
                        }
                    }
                }
            }
        }
    }
}

//Setup subtabs for myContent
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SetupSubTabs(
    list: List<MyContentItem>,
    config: AppConfig,
    selectedSubSection: Int,
    scope: CoroutineScope,
    model: MyContentScreenViewModel,
    state: PagerState
) {
    // withIndex supplies each item's position, which is compared with the selectedSubSection index
    // computed by findSubSectionIndex.
    for (item in list.withIndex()) {

        Tab(
            selected = item.index == selectedSubSection,
            onClick = {
                scope.launch {
                    // Scroll the pager to the page of the selected sub tab
                    val pageIndex = model.pages.value?.indexOfFirst { it.item == item.value } ?: -1
                    // The page is matched by item equality rather than by tab index, because
                    // sub-section pages share one tab index. No matching page means no scroll.
                    if (pageIndex >= 0) {
                        state.animateScrollToPage(pageIndex)
                    }
                }
            },
            modifier = Modifier
                .height(50.dp)
                .padding(horizontal = 5.dp, vertical = 10.dp)
                .background(
                    if (selectedSubSection != item.index) LocalCustomColorPalette.current.tertiaryColor else MaterialTheme.colorScheme.primary,
                    shape = RoundedCornerShape(50)
                )
                .padding(5.dp)
        ) {
            // Selected pills swap to the primary background and inverse text color. The font style
            // switches to labelLarge only when the ribbon theme's useSecondaryFont is exactly
            // true, and null or false use titleMedium.
            Text(
                text = item.value.name,
                color = if (selectedSubSection != item.index) LocalCustomColorPalette.current.textColor else LocalCustomColorPalette.current.inverseTextColor,
                fontSize = 13.sp,
                style = if (config.app?.theme?.ribbontheme?.useSecondaryFont == true) MaterialTheme.typography.labelLarge else MaterialTheme.typography.titleMedium
            )
        }
    }
}
