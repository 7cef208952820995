/*
 * Shows one pager page of article lists for the section and subsection mapped to the given page
 * index. It uses the section's feed guid to key into the view model's page cache LiveData, which
 * it observes. It also triggers loads and refreshes at four points: a one-time fetch on entry,
 * pull-to-refresh, a flagged refresh from the lifecycle callbacks, and an optional auto-refresh
 * when connected. Placeholder cards are shown while the cached list for the guid is missing or
 * empty.
 */
package com.sollario.livesdk.screens.livescreen

import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.ui.cards.EmptyArticleCard
import com.sollario.livesdk.ui.cards.EmptyVerticalSideBySide
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.util.ComposableLifecycle
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import com.sollario.utilities.NetworkUtils

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Page(
    page: Int,
    viewModel: LiveScreenViewModel,
    pager: PagerState,
    snackbarHostState: SnackbarHostState,
    navigateToScreen: (String) -> Unit
) {

    val configuration = LocalConfiguration.current
    // Width alone decides the layout, so a 720dp-wide phone in landscape counts as a tablet and a
    // 600dp screen does not.
    val isTablet = configuration.screenWidthDp.dp > 600.dp
    val context = LocalContext.current
    val sectionAndSubSection = viewModel.getSectionAndSubSectionForPageIndex(page)

    // The guid stays empty when the section or its feedguid is null or empty, and every cache
    // lookup and request below then uses that empty key.
    var guid = ""
    // TextUtils.isEmpty returns true for null as well as "", so the non-null assertions on the
    // next line are only reached with a non-empty feedguid.
    if (!TextUtils.isEmpty(sectionAndSubSection.first?.feedguid)) {
        guid = sectionAndSubSection.first!!.feedguid!!
    }
    val refreshData = remember { mutableStateOf<Boolean>(false) }
    // A constant key makes this fetch run once each time the page enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = true) {
        viewModel.fetchArticlesForSubSection(
            sectionAndSubSection.first?.name ?: "",
            guid,
            isTablet
        )
    }

    val pageCache =
        viewModel.mPageCacheLiveData.observeAsState()

    val isRefreshing = viewModel.isRefreshing.collectAsState()
    // Recomputed from the observed cache on every recomposition, so the list shown follows the
    // LiveData rather than the reassignments inside the callbacks below.
    var curPageCache = pageCache.value?.get(guid)

    val state = rememberPullRefreshState(
        refreshing = isRefreshing.value,
        onRefresh = {
            viewModel.setRefreshing(true)
            viewModel.refreshArticles(sectionAndSubSection.first!!.name!!, guid, isTablet = isTablet)
            curPageCache = viewModel.mPageCacheLiveData.value?.get(guid)
        })

    // Refresh on resume once the page has been marked for refresh by the second callback
    ComposableLifecycle(
        {
            // Clearing the flag first means one mark from the second callback yields at most one
            // refresh.
            if (refreshData.value) {
                refreshData.value = false
                viewModel.setRefreshing(true)
                viewModel.refreshArticles(sectionAndSubSection.first!!.name!!, guid, false, isTablet)
                curPageCache = viewModel.mPageCacheLiveData.value?.get(guid)
            }
        },
        remember(refreshData) { { refreshData.value = true } }
    )

    LaunchedEffect(key1 = true) {
    // The auto-refresh needs both a connection and the config flag; a null appConfig or app makes
    // the comparison false, so nothing runs.
    if (NetworkUtils.isConnected(context)) {
        if (viewModel.appConfig?.app?.autoRefreshArticleTabSwitching == true) {
            viewModel.refreshArticles(sectionAndSubSection.first!!.name!!, guid, false, isTablet, true)
            curPageCache = viewModel.mPageCacheLiveData.value?.get(guid)
        }
    }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pullRefresh(state)
        , contentAlignment = Alignment.TopStart
    ) {

        // Both a missing cache entry for this guid and an empty list fall back to the skeleton
        // cards.
        if (curPageCache == null || curPageCache!!.isEmpty()) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                EmptyArticleCard()
                EmptyVerticalSideBySide()
            }
        } else {
            // One AdViewModel is built in this branch and passed to every PageItem in the list.
            val adViewManager = AdViewModel()
            val items = curPageCache

            LazyColumn{
                itemsIndexed(items!!) { index, item ->
                    PageItem(
                        index,
                        item,
                        items,
                        viewModel,
                        guid,
                        context,
                        sectionAndSubSection.second,
                        pager,
                        snackbarHostState,
                        navigateToScreen,
                        adViewManager
                    )
                }
            }
            // Declared after the LazyColumn so the Box draws it on top of the list; it is only
            // added in this non-empty branch.
            PullRefreshIndicator(
                refreshing = isRefreshing.value,
                state,
                Modifier.align(Alignment.TopCenter)
            )
        }
    }

}
