package com.sollario.livesdk.screens.podcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.podcast.components.PodcastPager
import com.sollario.livesdk.ui.shared.CustomScrollableTabRow
import com.sollario.livesdk.ui.shared.CustomTab
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.viewmodels.PodcastViewerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * PodcastScreen
 *
 * Composable function that displays the podcast screen interface.
 *
 * Shows one tab per podcast above a pager with the podcast content. Phones use the Material
 * scrollable tab row, tablets use the custom scrollable tab row. A loading indicator is shown
 * while the podcast data is being fetched.
 *
 * @param onEpisodeClick Callback triggered when a podcast episode is clicked, receiving the
 * episode id, the podcast title and the podcast image
 */
@Composable
fun PodcastScreen(
    onEpisodeClick: (Long, String, String) -> Unit
) {
    // Create the view model for the screen using the factory from the SollaRio SDK container
    val model = remember { SollaRioSdk.sollaRioSdkContainer.podcastViewerViewModelFactory.create() }

    // Fetch podcast data when the screen first appears
    LaunchedEffect(true) {
        // This runs once each time the screen enters composition, so returning to it fetches
        // again.
        model.getPodcastData()
    }

    // Listen for shared events from the view model (such as navigation events)
    LaunchedEffect(true) {
        // The collection lasts as long as the screen is composed. Events other than episode
        // navigation are ignored.
        model.sharedFlow.collect { event ->
            when (event) {
                is ScreenEvents.NavigateToPodcastEpisodeViewer -> {
                    // An empty image or title becomes a single space, so onEpisodeClick never
                    // receives an empty string for either value.
                    val podcastImage = if (event.podcastImage.isEmpty()) {
                        " "
                    } else {
                        event.podcastImage
                    }
                    val podcastTitle = if (event.podcastTitle.isNotEmpty()) {
                        event.podcastTitle
                    } else {
                        " "
                    }

                    onEpisodeClick(event.episodeId, podcastTitle, podcastImage)
                }

                else -> {}
            }
        }
    }

    // Observe the state from the view model
    val podcastViewerState = model.podcastViewerState

    // Main column containing the podcast screen
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // State for the selected tab
        var selectedTabIndex by remember { mutableIntStateOf(0) }
        // Pager state for the content
        val pagerState = rememberPagerState {
            // The page count is read from state each time it is needed, so the pager starts with
            // zero pages and grows once the podcasts arrive.
            podcastViewerState.value.podcasts.size
        }
        // Update pager when tab changes
        LaunchedEffect(selectedTabIndex) {
            pagerState.animateScrollToPage(selectedTabIndex)
        }
        // Update tab when pager changes
        LaunchedEffect(pagerState) {
            snapshotFlow { pagerState.settledPage }.collect {
                // This keeps the tab selection in step with swipes. Because selectedTabIndex is a
                // LaunchedEffect key, the change restarts the scroll effect, which targets the
                // page already showing, so the two effects settle.
                selectedTabIndex = pagerState.settledPage
            }
        }
        // Coroutine scope for tab click scrolling
        val scope = rememberCoroutineScope()

        val util = Util()
        val configuration = LocalConfiguration.current

        // Setup tabs
        if (!util.isTabletDevice(configuration)) {
            ScrollableTabRow(
                selectedTabIndex = selectedTabIndex,
                modifier = Modifier.wrapContentHeight(),
                containerColor = LocalCustomColorPalette.current.transparentColor,
                edgePadding = 0.dp,
                indicator = { },
                divider = { }
            ) {
                // Both tab rows share the same tabs and hide the indicator and divider, so only
                // the row type differs between phone and tablet.
                SetupTabs(podcastViewerState, selectedTabIndex, scope, pagerState)
            }
        } else {
            CustomScrollableTabRow(
                selectedTabIndex = selectedTabIndex,
                modifier = Modifier.wrapContentHeight(),
                containerColor = LocalCustomColorPalette.current.transparentColor,
                edgePadding = 0.dp,
                indicator = { },
                divider = { }
            ) {
                SetupTabs(podcastViewerState, selectedTabIndex, scope, pagerState)
            }
        }

        // Show loading indicator while podcast data is being fetched
        if (podcastViewerState.value.isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }

        // Display the podcastList only when podcast data is available
        if (podcastViewerState.value.podcasts.isNotEmpty()) {
            PodcastPager(
                pagerState,
                podcastViewerState.value.podcasts,
                podcastViewerState.value.podcasts[selectedTabIndex].name
            )
        }
    }
}

@Composable
private fun SetupTabs(
    state: State<PodcastViewerState>,
    selectedTabIndex: Int,
    scope: CoroutineScope,
    pagerState: PagerState
) {
    var selectedTabIndex1 = selectedTabIndex
    val podcasts = state.value.podcasts

    // If the podcast list has multiple tabs to show...
    if (podcasts.size > 1) {
        podcasts.forEachIndexed { index, podcast ->
            CustomTab(
                selected = index == selectedTabIndex1,
                index = index,
                tabName = podcast.name,
                wasClicked = {
                    scope.launch {
                        selectedTabIndex1 = index
                        // Scrolling the pager is what changes the selected tab. The snapshotFlow
                        // collector copies the new current page into selectedTabIndex.
                        pagerState.animateScrollToPage(index)
                    }
                })
        }
    }
}
