/*
 * Shows the user's saved articles or videos from a view model taken from the SDK container, fading
 * with 250 ms transitions between a loading screen, an empty-state section and the content. The
 * bookmarks are fetched when the composable is first composed. Navigation requests arrive as
 * events on the model's shared flow and become article-screen routes here. A bookmark tap waits
 * for a snackbar in the caller's coroutine scope before the model deletes the item. Screens wider
 * than 600 dp get a grid, narrower ones a single scrolling column.
 */
package com.sollario.livesdk.screens.mycontent.components.subscreens

import android.content.res.Configuration
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.sollario.livesdk.R
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.mycontent.components.ArticleBookmarkGridItem
import com.sollario.livesdk.screens.mycontent.components.ArticleBookmarkListItem
import com.sollario.livesdk.screens.mycontent.components.EmptySavedContentSection
import com.sollario.livesdk.ui.cards.LargeVideoCard
import com.sollario.livesdk.ui.shared.LoadingScreen
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.BookmarkArticlesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The contentType value "videos" selects video bookmarks and video cards; any other value gets
 * article items. The snackbar coroutine runs in the caller's coroutineScope, not in one created
 * here.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BookmarkArticlesList(
    navController: NavHostController,
    snackbarHostState: SnackbarHostState,
    contentType: String,
    coroutineScope: CoroutineScope
) {
    // remember keeps one model across recompositions; without it, each recomposition would ask the
    // factory for a new model and lose the loaded list and event flow.
    val model: BookmarkArticlesViewModel = remember {
        SollaRioSdk.sollaRioSdkContainer.bookmarkArticlesListViewModelFactory.create()
    }

    // This loading flag drives only the loading overlay; the empty and list sections read
    // articlesList directly.
    val state by model.isLoading.collectAsState()

    // The list is held back for 100 ms after first composition, so its fade-in starts only after
    // that delay even if the data is already there.
    var shouldShowList by remember { mutableStateOf(false) }
    LaunchedEffect(true) {
        delay(100)
        shouldShowList = true
    }

    // Handle events from the view model
    LaunchedEffect(true) {
        // Collection lasts as long as this composable stays composed, because the effect key never
        // changes; events other than the two navigation types fall to the empty else branch.
        model.sharedFlow.collect {
            when (it) {
                is ScreenEvents.NavigateToSingleArticle -> {
                        // The single-article route puts the event's JSON string in the first slot
                        // and a blank in the feed-guid slot, where the other route puts the id and
                        // feed guid.
                        val adStr = it.json
                        // A blank segment would leave an empty path part, so it is swapped for a
                        // space, and category falls back to the section. With both blank, each
                        // becomes " " and is encoded as "%20".
                        val sectionName = it.sectionName.takeIf { section -> section.isNotBlank() } ?: " "
                        val category = it.category.takeIf { section -> section.isNotBlank() } ?: sectionName
                        navController.navigate(
                            Screens.ArticleScreen.route +
                                    "/$adStr/ /0/0/0/${Uri.encode(sectionName)}/${Uri.encode(category)}" +
                                    "/ /Navigation"
                        )
                }

                is ScreenEvents.NavigateToArticle -> {
                        // Unlike the single-article branch, section and category are encoded as
                        // received, with no fallback for blank values.
                        val articleId = it.articleId
                        val feedGuid = it.feedGuid
                        val sectionName = it.sectionName
                        val category = it.category
                        navController.navigate(
                            Screens.ArticleScreen.route +
                                    "/$articleId/$feedGuid/0/0/0/${Uri.encode(sectionName)}/" +
                                    "${Uri.encode(category)}/ /Navigation"
                        )
                }

                else -> {}
            }
        }
    }

    // A bookmark tap offers undo: the bookmark is removed once the snackbar goes without it, while
    // undo (the snackbar's cancel) puts the card's icon back and keeps the bookmark.
    val removingBookmarkText = TranslateString.getTranslation(stringResource(R.string.ps_removing_bookmarking))
    // showSnackbar suspends until the snackbar closes, so the bookmark is only restored or removed
    // after that. A tap while another snackbar is showing waits behind it.
    val removeBookmark: (ArticleCardData, () -> Unit) -> Unit = { card, cancelBookmarkAction ->
        coroutineScope.launch {
            if (snackbarHostState.showSnackbar(removingBookmarkText) == SnackbarResult.ActionPerformed) {
                cancelBookmarkAction()
            } else {
                model.removeBookmarkedItem(card)
            }
        }
    }

    // The key is constant, so the fetch runs once; a later change of contentType does not refetch.
    // For example, "videos" requests video bookmarks and "articles" requests non-video ones.
    LaunchedEffect(key1 = true) {
        val isVideoList = contentType == "videos"
        model.getBookmarkedArticles(isVideoList)
    }

    /*
     * Loading
     */
    AnimatedVisibility(visible = state,
        exit = fadeOut(
            animationSpec = tween(250)),
        enter = fadeIn(
            animationSpec = tween(250))
    ) {
        // Shown only while the model's loading flag is true.
        LoadingScreen()
    }

    /*
     * Display empty state if necessary
     */
    AnimatedVisibility(visible = model.articlesList.isEmpty(),
        exit = fadeOut(
            animationSpec = tween(250)),
        enter = fadeIn(
            animationSpec = tween(250))
    ) {
        // Receives contentType so the empty state matches the kind of content requested.
        EmptySavedContentSection(contentType)
    }

    /*
     * Display the list of articles
     */
    AnimatedVisibility(
        visible = (!model.articlesList.isEmpty() && shouldShowList),
        exit = fadeOut(
            animationSpec = tween(250)),
        enter = fadeIn(
            animationSpec = tween(250))
    ) {
        /*
         * Content for the list
         */
        val thisContext = LocalContext.current
        // The side inset applies only to the video grid: 220 dp in landscape, 64 dp in portrait
        // wider than 640 dp, otherwise 0. A 700 dp portrait screen gets 64 dp; a 620 dp one gets
        // the grid with no inset.
        val config = LocalConfiguration.current
        val screenWidth = config.screenWidthDp.dp
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val startingContentSize = 220.dp
        val lessStartingContent = 64.dp
        val startingContent = if (isLandscape) {
            startingContentSize
        } else {
            if (config.screenWidthDp > 640) lessStartingContent else 0.dp
        }
        // The layout is chosen by width alone, whatever the orientation; a 411 dp wide portrait
        // phone gets the LazyColumn.
        if (screenWidth > 600.dp) {
            // Show grid on medium/large screens
            /**
             * Grid
             */
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (contentType == "videos") 1 else 3),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = if (contentType == "videos") startingContent else 0.dp)
            ) {
                // Videos use one column and articles three. Items are addressed by position, and
                // that index is passed to articleClicked.
                items(model.articlesList.size) { index ->
                    val item = model.articlesList[index]
                    // Video and article items take the same click, share, audio and removeBookmark
                    // handlers; only the article items get placement animation and dividers.
                    if (contentType == "videos") {
                        // Video item for grids
                        LargeVideoCard(
                            cardData = item,
                            viewModel = model,
                            wasClicked = {
                                model.articleClicked(item.articleFeedGuid, item.articleId, index)
                            },
                            audioClicked = { card -> model.pressedAudio(card) },
                            sharedClicked = { card -> model.pressedShare(card, thisContext) },
                            bookmarkClicked = removeBookmark
                        )
                    } else {
                        // Grid item
                        ArticleBookmarkGridItem(
                            modifier = Modifier.animateItemPlacement(
                                animationSpec = tween(
                                    durationMillis = 250, easing = LinearOutSlowInEasing
                                )
                            ),
                            article = item,
                            sectionName = item.sectionName,
                            articleClicked = {
                                model.articleClicked(item.articleFeedGuid, item.articleId, index)
                            },
                            sharedClicked = { card -> model.pressedShare(card, thisContext) },
                            audioClicked = { card -> model.pressedAudio(card) },
                            bookmarkClicked = removeBookmark,
                            shouldShowBottomDivider = index != model.articlesList.lastIndex
                        )
                    }
                }
            }
        } else {
            /**
             * List
             */
            LazyColumn {
                // Same branching as the grid. Each article item shows a bottom divider unless its
                // index equals lastIndex, so only the final row has none.
                items(model.articlesList.size) { index ->
                    val item = model.articlesList[index]
                    if (contentType == "videos") {
                        val isYouTubeLink = item.videoURL?.contains("youtube.com")
                        // Video item for lists
                        LargeVideoCard(
                            cardData = item,
                            viewModel = model,
                            wasClicked = {
                                model.articleClicked(item.articleFeedGuid, item.articleId, index)
                            },
                            audioClicked = { card -> model.pressedAudio(card) },
                            sharedClicked = { card -> model.pressedShare(card, thisContext) },
                            bookmarkClicked = removeBookmark
                        )
                    } else {
                        // List item
                        ArticleBookmarkListItem(
                            modifier = Modifier.animateItemPlacement(
                                animationSpec = tween(
                                    durationMillis = 250, easing = LinearOutSlowInEasing
                                )
                            ),
                            article = item,
                            sectionName = item.sectionName,
                            articleClicked = {
                                model.articleClicked(item.articleFeedGuid, item.articleId, index)
                            },
                            sharedClicked = { card -> model.pressedShare(card, thisContext) },
                            audioClicked = { card -> model.pressedAudio(card) },
                            bookmarkClicked = removeBookmark,
                            shouldShowBottomDivider = index != model.articlesList.lastIndex
                        )
                    }
                }
            }
        }
    }
}
