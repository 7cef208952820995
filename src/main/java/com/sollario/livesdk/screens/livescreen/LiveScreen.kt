/*
 * Hosts the live feed screen, which shows section tabs, optional subsection tabs and a horizontal
 * pager of pages, all backed by one view model from the SDK container. Sections are loaded from
 * config when the view model holds none, and this happens in coroutines started on first
 * composition. Pager position, tab clicks and event flows are wired to collectors that share the
 * saveable section, previous-section and subsection indices and the analytics navigation-type
 * state. Nothing is drawn until the view model reports its sections as loaded; after that, an
 * empty section list shows the no-topics screen.
 */
package com.sollario.livesdk.screens.livescreen

import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.bus.TopicSelectorEventBus
import com.sollario.livesdk.screens.topicselector.NoTopicsSelectedScreen

import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LiveScreen(selectedItem: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit,
               topicSelector: () -> Unit, navigateToScreen: (String) -> Unit) {
    val config = LocalConfiguration.current
    // Side padding for the pager pages: wide in landscape, smaller on wide portrait screens
    val paddingValue = if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // For example, any landscape device gets 220dp; a 700dp-wide portrait screen gets 64dp.
        220.dp
    } else if(config.screenWidthDp > 640) {
        // The test is strictly greater than 640, so a 640dp portrait screen gets 0dp even though
        // isTablet below is true for it.
        64.dp
    } else {
        0.dp
    }
    // The remember has no keys, so the factory is called once for as long as this call site stays
    // in composition.
    val viewModel =
            remember { SollaRioSdk.sollaRioSdkContainer.liveScreenViewModelFactory.create() }
    val subSec = viewModel.subSectionsMapLiveData.observeAsState()
    // These indices are saveable, so they survive configuration changes and are shared by the tab
    // listeners and the page collector.
    val sectionIndex = rememberSaveable { mutableIntStateOf(0) }
    val previousSectionIndex = rememberSaveable { mutableIntStateOf(0) }
    val subSectionIndex = rememberSaveable { mutableIntStateOf(0) }
    // This recomputes when either the LiveData value or sectionIndex changes, and it is null until
    // the LiveData has emitted.
    val listOfSubsections by remember {
        derivedStateOf {
            if (subSec.value != null) {
                viewModel.getSubSectionsItemBasedOnIndex(sectionIndex.intValue)?.subSections
            } else {
                null
            }
        }
    }
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val viewmodelScope = remember { viewModel.viewModelScope }
    val screenWidth = config.screenWidthDp.dp
    val screenHeight = config.screenHeightDp.dp
    val isTablet = screenWidth >= 640.dp
    val navTypeForAnalytics = remember { mutableStateOf("Swipe") }
    // The work is launched into the view model's scope rather than the effect's, so leaving
    // composition does not cancel it.
    LaunchedEffect(viewmodelScope) {
        viewmodelScope.launch {
            loadSectionsOnStart(viewModel, context, isTablet)
        }
    }

    // Both branches record the screen event; section config is fetched only when the map is null
    // or empty.
    LaunchedEffect(true) {
        when {
            viewModel.subSectionsMapLiveData.value.isNullOrEmpty() -> {
                viewModel.getSectionsFromConfig(context, isTablet)
                viewModel.trackArchiveScreenEvent()
            }
            else -> {
                viewModel.trackArchiveScreenEvent()
            }
        }
    }
    LaunchedEffect(true) {
        TopicSelectorEventBus.topicSelectorUpdateEvents()
                .collect(UpdatedViewLogger)
    }

    LaunchedEffect(true) {
        viewModel.sharedFlow.collect(ScreenEventsCollector(selectedItem, viewModel))
    }
    // The page count lambda reads totalPages, so the pager follows the LiveData value and has 0
    // pages until it emits.
    val totalPages by viewModel.pageCount.observeAsState(0)
    val lastPageIndex = viewModel.lastPageIndex.value ?: 0

    // initialPage is read only when the pager state is first created; later changes to
    // lastPageIndex do not move the pager.
    val pagerState = rememberPagerState(initialPage = lastPageIndex, pageCount = {
        totalPages
    })

    LaunchedEffect(pagerState) {
        // snapshotFlow emits only when currentPage actually changes, so each distinct page settles
        // into one collector call.
        snapshotFlow { pagerState.currentPage }.collect(
            SectionIndexCollector(viewModel, sectionIndex, subSectionIndex, previousSectionIndex, derivedStateOf { listOfSubsections }, navTypeForAnalytics))
    }

    val activeSections by viewModel._sectionList.observeAsState()
    val coroutineScope = rememberCoroutineScope()
    val loadedFromCache by viewModel.loadedSections.observeAsState()

    // While loadedSections is null or false, this composable emits no UI at all.
    if(loadedFromCache == true) {
        Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { innerPadding ->

            Column(Modifier.padding(
                    top = innerPadding.calculateTopPadding(),
                    bottom = innerPadding.calculateBottomPadding()
            )) {
                if (!activeSections.isNullOrEmpty()) {
                    Column(
                            modifier = Modifier
                                    .fillMaxSize()
                                    .padding(0.dp)
                    ) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                            Column(modifier = Modifier.fillMaxSize()) {
                                // This runs on every recomposition of this column, so any other
                                // value written by the handlers lasts only until the next
                                // recomposition.
                                navTypeForAnalytics.value = "Swipe"

                                SectionsTabs(viewModel, sectionIndex.intValue,
                                    SectionTabSelectedListener(coroutineScope, sectionIndex, subSectionIndex, navTypeForAnalytics, viewModel, pagerState))
                                val subectionList = listOfSubsections

                                subectionList?.let {
                                    // The constant key means this runs when the list first becomes
                                    // non-null in composition, not each time the list changes.
                                    LaunchedEffect(true) {
                                        subSectionChanged(context, viewModel, subectionList, subSectionIndex)
                                    }
                                    // The current subsection index is passed as both the third and
                                    // the fourth argument.
                                    SubSectionTabs(viewModel, it, subSectionIndex.intValue, subSectionIndex.intValue,
                                        SectionTabClickHandler(coroutineScope, navTypeForAnalytics, viewModel, pagerState, sectionIndex))
                                }

                                HorizontalPager(state = pagerState, userScrollEnabled = true) { page ->
                                    pagerPage(paddingValue, viewModel, pagerState, snackbarHostState, navigateToScreen, page)
                                }
                            }
                        }
                    }
                } else {
                    Column {
                        // Column weights are relative, so the spacer gets 0.1/0.8 = 12.5% of the
                        // available height and the no-topics content gets 87.5%.
                        Spacer(Modifier.weight(0.1f))
                        Column(modifier = Modifier.weight(0.7f)) {
                            NoTopicsSelectedScreen(TopicSelectorAction)
                        }
                    }
                }


            }
        }
    }
}
