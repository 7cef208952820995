/*
 * Shows one feed of articles as a scrollable, pull-to-refresh list, driven by a view model taken
 * from the SDK container. When it first enters composition, it stores the feed and section on the
 * view model, starts the article fetch and then listens to the view model's event flow. Navigation
 * events go out through the selectedItem callback, and a downloaded config triggers a most-read
 * fetch. The page cache and refreshing state are observed so that each recomposition rebuilds the
 * list: a sticky header styled from the matching tab's config, then one HandleCards call per
 * cached item. When the list is missing or empty, two skeleton cards are shown instead.
 */
package com.sollario.livesdk.screens.livescreen

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.ui.cards.EmptyArticleCard
import com.sollario.livesdk.ui.cards.EmptyVerticalSideBySide
import com.sollario.livesdk.ui.shared.CustomSnackBar
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.utilities.ColourUtils

/**
 * The composable draws nothing unless both feedGuid and sectionName are non-null. selectedItem is
 * called with eight values in this order: unique id, a single-space string, feed guid, index,
 * section, subsection, section name and category.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
@Composable
fun FeedPage(feedGuid: String?,
             sectionName: String?,
             selectedItem: (
                 String,
                 String,
                 String,
                 Int,
                 Int,
                 Int,
                 String,
                 String
             ) -> Unit) {
    // remember keeps the single view model created here across recompositions, so its cache and
    // flows persist for as long as FeedPage stays in composition.
    val mLiveScreenViewModel = remember { SollaRioSdk.sollaRioSdkContainer.liveScreenViewModelFactory.create() }
    // The same host state is passed to the Scaffold and to every HandleCards call, so all cards
    // post to one shared snackbar.
    val snackbarHostState = remember { SnackbarHostState() }

    if (feedGuid != null && sectionName != null) {
        val mContext: Context = LocalContext.current
        // The key is the constant true, so this block starts once and is not restarted if feedGuid
        // or sectionName change later. It stays alive, collecting events, until FeedPage leaves
        // composition.
        LaunchedEffect(true) {
            // The current feed and section are set before the fetch and updateArticleList calls
            // that follow.
            mLiveScreenViewModel.currentFeedGuid = feedGuid
            mLiveScreenViewModel.currentSectionName = sectionName
            mLiveScreenViewModel.fetchArticlesForSubSection(sectionName, feedGuid, false, false, true,)
            mLiveScreenViewModel.updateArticleList()
            // Collecting a SharedFlow never completes on its own, so this must stay the last
            // statement in the effect; any code placed after it would never run.
            mLiveScreenViewModel.sharedFlow.collect { events ->
                when (events)
                {
                    is ScreenEvents.NavigateToArticle -> {
                        // The event's fields are forwarded unchanged, except that the second
                        // argument is always the literal single space.
                        selectedItem.invoke(
                            events.uniqueId,
                            " ",
                            events.feedGuid,
                            events.index,
                            events.section,
                            events.subsection,
                            events.sectionName,
                            events.category)
                    }

                    is ScreenEvents.ConfigDownloaded ->  {
                        // A most-read fetch happens only when the config carries a most-read
                        // widget with a non-null feed; otherwise the event is ignored.
                        events.appConfig.mostReadSectionWidget?.feed?.let {
                            mLiveScreenViewModel.fetchMostReadArticles(
                                feedGuid = it)
                        }
                    }
                    else -> {}
                }
            }
        }

        // Observe the various data from the ViewModel
        val mPageCache by mLiveScreenViewModel.mPageCacheLiveData.observeAsState()
        // Elsewhere this value is compared with == true, so anything other than true counts as not
        // refreshing.
        val isRefreshing by mLiveScreenViewModel.isRefreshing.collectAsState()

        val mAppConfig: AppConfig? = mLiveScreenViewModel.appConfig
        // Picks the first tab whose object's feedguid equals this page's feed. If there is no such
        // tab, currentPageTab is null and the sticky header below stays empty.
        val currentPageTab: TabsItem? = mAppConfig?.tabs?.find { it?.`object`?.feedguid == feedGuid }

        val mConfig = LocalConfiguration.current
        // This is reread from the observed cache on every recomposition. The value assigned inside
        // onRefresh therefore lasts only until the next recomposition replaces it.
        var currentFeedList = mPageCache?.get(feedGuid)

        // A pull sets refreshing to true and then asks for fresh articles. The fourth argument is
        // true only when the screen is wider than 640 dp, which is the same breakpoint used for
        // padding below.
        val pullRefreshState = rememberPullRefreshState(refreshing = isRefreshing == true,
            onRefresh = {
                mLiveScreenViewModel.setRefreshing(true)
                mLiveScreenViewModel.refreshArticles(sectionName, feedGuid, false, mConfig.screenWidthDp > 640, false)
                currentFeedList = mLiveScreenViewModel.mPageCacheLiveData.value?.get(feedGuid) // Fetch updated feed list
            })

        // Determine UI padding and other settings based on configuration
        val mHorizontalPadding = if (mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            220.dp
        } else if (mConfig.screenWidthDp > 640) {
            64.dp // Moderate centering on medium-sized screens
        } else {
            0.dp // No padding on small screens
        }

        // Main UI layout using a Scaffold to handle Snackbar messages
        Scaffold(
            snackbarHost = {
                SnackbarHost(
                    hostState = snackbarHostState,
                    snackbar = { data ->
                        // Custom Snackbar composable for displaying alerts
                        CustomSnackBar(
                            message = data.visuals.message, // Message to display
                            containerColor = MaterialTheme.colorScheme.primary // Theme color
                        ) {
                            // The action dismisses whichever snackbar is currently shown.
                            snackbarHostState.currentSnackbarData?.dismiss() // Dismiss snackbar on action click
                        }
                    }
                )
            }
        ) { mInnerPadding ->
            // Main content layout for the page
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background) // Set the background theme color
                    .padding(top = mInnerPadding.calculateTopPadding(), bottom = mInnerPadding.calculateBottomPadding())
                    .pullRefresh(
                        state = pullRefreshState
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // A null cache, a missing entry for this feed and an empty list all fall through
                // to the placeholder branch.
                if (currentFeedList?.isNotEmpty() == true) {
                    val mFeedList = currentFeedList
                    // Display the LazyColumn for feed articles
                    LazyColumn {

                        // Sticky header for the section title if available
                        stickyHeader {
                            // The sticky header slot always exists, but it draws nothing when
                            // there is no matching tab or the tab has no header.
                            val header = currentPageTab?.`object`?.header
                            if (header != null) {
                                // A missing or empty accent colour falls back to the theme
                                // background. Otherwise the string goes through
                                // ColourUtils.convertRgbToColour and is wrapped in a Color.
                                val headerColor = header.theme?.accentColor?.let {
                                    if (it.isNotEmpty()) {
                                        Color(ColourUtils.convertRgbToColour(it))
                                    } else MaterialTheme.colorScheme.background
                                } ?: MaterialTheme.colorScheme.background

                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(headerColor)
                                        .padding(2.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    // Display header image if available
                                    header.image?.let {
                                        // An empty image URL draws nothing. A non-empty one is
                                        // shown at 30 dp, with 6 dp of space before it and 10 dp
                                        // after it.
                                        if (it.isNotEmpty()) {
                                            Spacer(modifier = Modifier.size(6.dp))
                                            DisplayImageFromUrl(
                                                imageUrl = it,
                                                modifier = Modifier.size(30.dp),
                                                contentScale = ContentScale.Fit
                                            )
                                            Spacer(modifier = Modifier.size(10.dp))
                                        }
                                    }

                                    // Display header text if available
                                    header.text?.let {
                                        // A useSecondaryFont value of true selects headlineMedium;
                                        // false or null selects bodyMedium. In both cases the
                                        // explicit 16 sp fontSize on the Text overrides the
                                        // style's own size.
                                        val headerTextStyle = if (header.theme?.useSecondaryFont == true) {
                                            MaterialTheme.typography.headlineMedium
                                        } else {
                                            MaterialTheme.typography.bodyMedium
                                        }

                                        // This follows the same fallback rule as the accent
                                        // colour. A missing or empty foreground colour uses the
                                        // custom palette's textColor.
                                        val textColor = header.theme?.foregroundColor?.let {
                                            if (it.isNotEmpty()) {
                                                Color(ColourUtils.convertRgbToColour(it))
                                            } else LocalCustomColorPalette.current.textColor
                                        } ?: LocalCustomColorPalette.current.textColor

                                        Text(
                                            text = it,
                                            color = textColor,
                                            fontSize = 16.sp,
                                            style = headerTextStyle
                                        )
                                    }
                                }
                            }
                        }

                        // Render feed items dynamically in LazyColumn
                        itemsIndexed(mFeedList!!) { mIndex, mRenderedArticleInstance ->
                            // Count the hidden card types placed before this position
                            val results = mFeedList?.subList(0, mIndex)?.count {
                                // Counts the earlier items, at positions 0 up to mIndex - 1, whose
                                // first article card has one of the five listed types for phone or
                                // for tablet. Items with null or empty articleCards are not
                                // counted. For example, if position 0 is an Advert, position 2 is
                                // a SectionRow and position 1 is an ordinary card, then the item
                                // at index 3 gets 2. The count is redone for every item and is
                                // passed to HandleCards as nonArticleCount.
                                it?.articleCards?.getOrNull(0)?.cardInfo?.cardPhone == "Advert" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardPhone == "SectionGrid" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardPhone == "SectionRow" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardPhone == "SectionColumn" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardPhone == "SectionColumnAuthor" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardTablet == "Advert" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardTablet == "SectionGrid" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardTablet == "SectionRow" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardTablet == "SectionColumn" ||
                                    it?.articleCards?.getOrNull(0)?.cardInfo?.cardTablet == "SectionColumnAuthor"
                            } ?: 0


                            // An item is drawn only when the view model returns a non-null cache
                            // entry for this feed and index. Otherwise that position renders
                            // nothing and takes up no height.
                            if (mLiveScreenViewModel.getPageCacheItem(feedGuid, mIndex) != null)
                            {
                                // Each card gets the orientation-dependent horizontal padding.
                                // HandleCards is given the item, its index, the feed, the view
                                // model, the context, the section name, a null argument, the
                                // shared snackbar host, a no-op navigateToScreen and the count
                                // above.
                                Column(
                                    modifier = Modifier
                                        .padding(horizontal = mHorizontalPadding),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Render content for each card type using the helper function
                                    HandleCards(
                                        mRenderedArticleInstance,
                                        mIndex,
                                        feedGuid,
                                        mLiveScreenViewModel,
                                        mContext,
                                        sectionName,
                                        null,
                                        snackbarHostState,
                                        navigateToScreen = {},
                                        nonArticleCount = results,
                                    )
                                }
                            }
                        }
                    }

                    // Display pull-to-refresh indicator
                    PullRefreshIndicator(
                        refreshing = isRefreshing == true,
                        state = pullRefreshState,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                    )
                }
                else
                {
                    // The placeholder branch has no PullRefreshIndicator, so no refresh spinner is
                    // drawn while the list is missing or empty.
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // These two skeleton cards are always shown together, in this order,
                        // whenever there are no feed items to display.
                        EmptyArticleCard()
                        EmptyVerticalSideBySide()
                    }
                }
            }
        }
    }
}
