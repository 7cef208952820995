/*
 * Builds a podcast screen with a scrollable row of pill-shaped tabs above a horizontal pager, one
 * tab and page for each section in the view model's podcastList. Tabs and pager stay in step both
 * ways. A tab click scrolls the pager and sets the shared selected index, and a collector on the
 * pager's current page writes any swipe back into that same index. Each page asks the shared view
 * model to fetch its feed, then reads the episodes held under its page index in podcastEpisode.
 */
package com.sollario.livesdk.podcast

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.screens.podcast.components.PodcastFeedHeader
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import kotlinx.coroutines.launch

@Composable
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
fun NewPodcastScreen(appConfig: AppConfig) {
    // The view model is created once and kept across recompositions, and this one instance is
    // passed to every page, so all pages read the same LiveData.
    val model = remember {
        PodcastViewModel(appConfig)
    }
    // Recomposes the screen whenever podcastList emits; each element is a section that becomes one
    // tab and one pager page.
    val podcastsSections = model.podcastList.observeAsState()
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    // The page count is read from the section list's size each time the pager asks for it, so the
    // number of pages follows the sections as they update.
    val pagerState = rememberPagerState(
        initialPage = 0,
        initialPageOffsetFraction = 0f,
        pageCount = {
            podcastsSections.value!!.size
        }
    )
    //Notify the tab when a page is changed
    LaunchedEffect(pagerState) {
        // snapshotFlow emits whenever the current page changes, so a swipe also moves the tab
        // highlight; the emitted value is ignored and the page is read again from pagerState.
        snapshotFlow { pagerState.currentPage }.collect { _ ->
            selectedTabIndex.intValue = pagerState.currentPage
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val transparentColor = localCustomColorPalette.current.transparentColor
        // Indicator and divider are empty, so a tab shows it is selected only through its
        // background and text colours.
        ScrollableTabRow(
            selectedTabIndex = selectedTabIndex.intValue, modifier = Modifier
                .wrapContentHeight(),
            contentColor = transparentColor,
            edgePadding = 0.dp,
            indicator = { },
            divider = { },
        ){
            podcastsSections.value?.forEachIndexed { index, item ->
                Tab(
                    selected = index == selectedTabIndex.intValue,
                    onClick = {
                        coroutineScope.launch {
                            // scrollToPage jumps to the page without animation and suspends, so it
                            // runs in the remembered scope; the index below is set at once, so the
                            // tab highlights before the scroll ends.
                            pagerState.scrollToPage(index)
                        }
                        selectedTabIndex.intValue = index
                    },
                    modifier = Modifier
                        .height(50.dp)
                        .padding(horizontal = 5.dp, vertical = 10.dp)
                        .background(
                            if (selectedTabIndex.intValue != index) localCustomColorPalette.current.tertiaryColor else MaterialTheme.colorScheme.primary,
                            RoundedCornerShape(50)
                        )
                        .padding(5.dp),
                    text = {
                        item?.let {
                            // A null section item renders a tab with no label.
                            Text(  text = it.name!!,
                                color = if(selectedTabIndex.intValue != index) localCustomColorPalette.current.textColor else localCustomColorPalette.current.inverseTextColor,
                                fontSize = 14.sp,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                )
            }
        }
        // Each page gets its own index and the shared model, which ties the page content to the
        // matching tab.
        HorizontalPager(state = pagerState) { page ->
            PodcastPage(page,model)
        }
    }
}

@Composable
fun PodcastPage(pageIndex: Int, viewModel: PodcastViewModel) {
    val context = LocalContext.current
    Text(text = pageIndex.toString(), style = MaterialTheme.typography.bodyMedium)
    // The key never changes, so the fetch runs once each time this page enters composition, and
    // again if the pager disposes the page and later composes it again.
    LaunchedEffect(true) {
        viewModel.fetchFeed(pageIndex,context)
    }
    // Episodes are looked up by this page's index; if nothing is stored there yet, the list below
    // is empty and renders nothing.
    val podcastItems = viewModel.podcastEpisode.observeAsState()
    val model = remember {
        SollaRioSdk.sollaRioSdkContainer.podcastListViewModelFactory.create()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LazyColumn {
            var podcastImageUrl: String? = ""
            itemsIndexed(
                items = podcastItems.value?.get(pageIndex) ?: emptyList()
            ) { index, file ->
                if (index == 0) {
                    // Only the entry at index 0 produces UI, shown as the feed header; later
                    // entries add no content.
                    PodcastFeedHeader(file)
                    podcastImageUrl = file.imageUrl
                }
            }
        }
    }
}
