/*
 * Draws one feed card by matching its cardType string against a fixed set of names and calling the
 * matching card composable, and draws nothing for any other name. Each card's tap, audio, share
 * and bookmark callbacks are wired to LiveScreenViewModel. Several layouts look up the next cached
 * card on the page to decide whether to add a trailing gap. The "more" actions on section cards
 * call the scroll helpers, which may first wait for a filter on that section type to finish and
 * then ask the view model to scroll the pager to the section.
 */
package com.sollario.livesdk.screens.livescreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.ui.cards.AdvertCard
import com.sollario.livesdk.ui.cards.AuthorArticleCard
import com.sollario.livesdk.ui.cards.LongAuthorFocusedLongArticleCard
import com.sollario.livesdk.ui.cards.LargeArticleCard
import com.sollario.livesdk.ui.cards.LargeVideoCard
import com.sollario.livesdk.ui.cards.ListArticleCard
import com.sollario.livesdk.ui.cards.LongArticleCard
import com.sollario.livesdk.ui.cards.LongAuthorArticleCard
import com.sollario.livesdk.ui.cards.SectionColumnAuthorCard
import com.sollario.livesdk.ui.cards.SectionColumnCard
import com.sollario.livesdk.ui.cards.SectionGridCard
import com.sollario.livesdk.ui.cards.SectionRowCard
import com.sollario.livesdk.ui.cards.VerticalSideBySide
import com.sollario.livesdk.ui.cards.WebViewCard
import com.sollario.livesdk.ui.shared.AdViewModel
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.viewmodels.CardsToRender
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

/**
 * A suspending coroutine function which waits for the filter to be completed.
 */
private suspend fun LiveScreenViewModel.waitForFilter(type: String) {
    // When no filter is showing there is nothing to wait for, so the function returns without
    // touching the section lists.
    if (!showingFilter.value) {
        return
    }
    // first throws NoSuchElementException if no feed section has this type, and articles[0] throws
    // if that section has no articles. The section guid itself may be null, and then the null key
    // is the one watched.
    val sectionId = feedSectionsOnly.value.first { it.type == type }.articles[0].cardInfo?.section?.feedGuid
    // snapshotFlow re-reads the map entry whenever the snapshot state it reads changes. The wait
    // ends on the first value that is false or null, which means it does not suspend at all if the
    // section is not being filtered right now.
    snapshotFlow { isHandlingFilter[sectionId] }
        .filter { it != true } // wait until the section is no longer being filtered
        .take(1) // only the first such value is needed
        .collect { } // nothing to do, just wait for it
}

/**
 * Returns as soon as the job is launched, so the caller does not wait for the scroll. The wait and
 * the scroll run in the given scope and are cancelled with it.
 */
internal suspend fun scrollToSectionRow(coroutineScope: CoroutineScope, viewModel: LiveScreenViewModel, sectionAPIId: String?, pager: PagerState?) {
    coroutineScope.launch {
        viewModel.waitForFilter(CardTypes.SECTION_ROW)
        // The !! is evaluated inside the launched job, so a null id throws there and only after
        // the filter wait has finished.
        viewModel.scrollToSection(sectionAPIId!!, pager, SectionTypeDefines.LAZY_SECTION_ROW)
    }
}

/**
 * Unlike the other helpers, this one does not wait for a filter before scrolling, and it needs a
 * non-null id.
 */
internal suspend fun scrollToSectionColumn(viewModel: LiveScreenViewModel, sectionAPIId: String?, pager: PagerState?) {
    viewModel.scrollToSection(sectionAPIId!!, pager, SectionTypeDefines.LAZY_SECTION_COLUMN)
}

/**
 * This helper suspends until the filter wait and the scroll are done.
 */
internal suspend fun scrollToSectionGrid(viewModel: LiveScreenViewModel, sectionAPIId: String?, pager: PagerState?) {
    viewModel.waitForFilter(CardTypes.SECTION_GRID)
    // The null check comes after the wait, so a null id still waits for the filter and then
    // returns without scrolling.
    viewModel.scrollToSection(sectionAPIId ?: return, pager, SectionTypeDefines.LAZY_SECTION_GRID)
}

internal suspend fun scrollToSectionColumnAuthor(viewModel: LiveScreenViewModel, sectionAPIId: String?, pager: PagerState? ) {
    viewModel.waitForFilter(CardTypes.SECTION_COLUMN_AUTHOR)
    viewModel.scrollToSection(sectionAPIId ?: return, pager, SectionTypeDefines.LAZY_SECTION_COLUMN_AUTHOR)
}

/**
 * cardToDraw.articleCards is read by position. Some branches guard the size and others index [0]
 * directly, so the section, webview and double layouts need at least one entry. index is this
 * card's position in the page cache for guid and is used to look at the card at index + 1.
 */
@Composable
internal fun HandleCards(cardToDraw: CardsToRender, index: Int, guid: String, viewModel: LiveScreenViewModel, context: Context, sectionName: String?, pager: PagerState?, snackbarHostState:SnackbarHostState? = null, navigateToScreen: (String) -> Unit, nonArticleCount: Int,  adsVM: AdViewModel = AdViewModel(),) {
    // This scope is remembered across recompositions and cancelled when HandleCards leaves the
    // composition, which also cancels any pending scrolls and bookmark jobs launched from it.
    val coroutineScope = rememberCoroutineScope()
    if(cardToDraw.cardType == "LargeArticleCard") {
        val article = if (cardToDraw.articleCards.size > 0)  cardToDraw.articleCards[0] else null
        // The selected index is the item index minus nonArticleCount. For example, itemIndex 7
        // with 2 non-article cards gives 5. This branch takes the section name from the article
        // rather than the sectionName parameter, and it records a share event before calling
        // pressedShare.
        LargeArticleCard(article,
            {   viewModel.selectArticle(article?.getUniqueId() ?: " ", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0)-nonArticleCount, article?.sectionName, category = article?.category, articlesItem = article)  },
            { viewModel.pressedAudio(it) },
            { viewModel.trackArticleShareEvent(it); viewModel.pressedShare(it, context) },
            { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
        )
        // The padding is applied before the background, so the 3dp divider line is inset 16dp from
        // each side rather than spanning the full width.
        Spacer(modifier = Modifier.fillMaxWidth().height(3.dp).padding(horizontal = 16.dp).background(localCustomColorPalette.current.dividerColor))
    }else if(cardToDraw.cardType == "DoubleArticleCard") {
        val cardInfoA = if(cardToDraw.articleCards.size > 0) cardToDraw.articleCards[0].cardInfo else null
        val cardInfoB = if(cardToDraw.articleCards.size > 1)  cardToDraw.articleCards[1].cardInfo else null
        // Looks up the card that follows this one. A null result, as for the last cached card,
        // means no extra gap is added.
        val cache = viewModel.getPageCacheItem(guid, index+1)
        // For example, if this is a double card at index 4 and index 5 holds a LongArticleCard,
        // the flag is true and a 24dp gap follows. If index 5 holds another double card, the cards
        // stay packed.
        val isMoreArticlesPageHeader =  cache != null && cache.cardType != "DoubleArticleCard"
        // The second article and its cardInfo are passed as null when the row has only one
        // article, but articleCards[0] is indexed without a guard.
        VerticalSideBySide(cardInfoA, cardInfoB, cardToDraw.articleCards[0], if(cardToDraw.articleCards.size > 1)  cardToDraw.articleCards[1] else null, viewModel, context, sectionName,index,
            {   it?.let { viewModel.selectArticle(it.getUniqueId(), "", it.articleFeedGuid, (it.itemIndex ?: 0)-nonArticleCount, sectionName, category = it.category, articlesItem = it) }  },
            { viewModel.pressedAudio(it) },
            { it?.let { viewModel.pressedShare(it, context) } },
            { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
        )
        Spacer(modifier = Modifier.fillMaxWidth().height(3.dp).padding(horizontal = 16.dp).background(localCustomColorPalette.current.dividerColor))

        // Extra gap when the next card is of another type
        if(isMoreArticlesPageHeader){
            Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
        }
    } else if(cardToDraw.cardType == "LongArticleCard") {
        val article = if (cardToDraw.articleCards.size > 0 )  cardToDraw.articleCards[0] else null
        val cache = viewModel.getPageCacheItem(guid, index+1)
        // The same next-card check, done against this card's own type.
        val isMoreArticlesPageHeader =  cache != null && cache.cardType != "LongArticleCard"
        LongArticleCard(article,
            {   viewModel.selectArticle(article?.getUniqueId() ?: "", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0)-nonArticleCount, sectionName, category = article?.category, articlesItem = article)  },
            { viewModel.pressedAudio(it) },
            { viewModel.pressedShare(it, context) },
            { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
        )
        Spacer(modifier = Modifier.fillMaxWidth().height(3.dp).padding(horizontal = 16.dp).background(localCustomColorPalette.current.dividerColor))

        // Extra gap when the next card is of another type
        if(isMoreArticlesPageHeader){
            Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
        }
    }
    else if(cardToDraw.cardType == "ListArticleCard") {
        val article = if(cardToDraw.articleCards.size > 0) cardToDraw.articleCards[0] else null
        // Both the card and its divider are skipped when there is no article, so an empty list
        // card takes up no space.
        if (article != null) {
            ListArticleCard(article, article.itemIndex ?: 0,
                {   viewModel.selectArticle(article.getUniqueId(), "", article.articleFeedGuid, (article.itemIndex ?: 0)-nonArticleCount, sectionName, category = article.category, articlesItem = article)  },
                { viewModel.pressedAudio(it) },
                { viewModel.pressedShare(it, context) },
                { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
            )
            Spacer(modifier = Modifier.fillMaxWidth().height(3.dp).padding(horizontal = 16.dp).background(localCustomColorPalette.current.dividerColor))
        }
    } else if(cardToDraw.cardType == "LargeVideoCard") {
        val article = if(cardToDraw.articleCards.size > 0 )  cardToDraw.articleCards[0] else null
        if (article != null) {
            // The tap callback is empty, and bookmarking goes through bookMarkVideo instead of
            // bookmarkArticle.
            LargeVideoCard(article, viewModel,
                { },
                { viewModel.pressedAudio(it) },
                { viewModel.pressedShare(it, context) },
                { video, cancelBookmarkAction -> bookMarkVideo(video, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
            )
        }
        // The divider here is drawn even when the video card itself is skipped.
        Spacer(modifier = Modifier.fillMaxWidth().height(3.dp).padding(horizontal = 16.dp).background(localCustomColorPalette.current.dividerColor))
    }  else if (cardToDraw.cardType == "Advert" ) {
        val advertCardData = if(cardToDraw.articleCards.size > 0 )  cardToDraw.articleCards[0] else null
        if (advertCardData != null) {
            // AdvertCard gets the card index and the shared AdViewModel. Its click callback does
            // nothing.
            AdvertCard(advertCardData, viewModel, context,
                { },
                index, adsVM )
        }
        Spacer(modifier = Modifier.fillMaxWidth().height(3.dp).padding(horizontal = 16.dp).background(localCustomColorPalette.current.dividerColor))

    } else if (cardToDraw.cardType == "AuthorArticleCard" ) {
        var authorArticle: ArticleCardData? = null
        if(cardToDraw.articleCards.size > 0)
            authorArticle = cardToDraw.articleCards[0]
        if (authorArticle != null) {
                // The bookmark callback ignores the article it is given and always bookmarks
                // authorArticle. This branch draws no divider.
                AuthorArticleCard(context, authorArticle.sectionName, authorArticle, viewModel, nonArticleCount,
                    { article, cancelBookmarkAction -> bookmarkArticle(authorArticle, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
                )
        }
    }
    else if(cardToDraw.cardType == "LongAuthorArticleCard") {
        val article = if (cardToDraw.articleCards.size > 0 )  cardToDraw.articleCards[0] else null

        LongAuthorArticleCard(article,
            {   viewModel.selectArticle(article?.getUniqueId() ?: "", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0)-nonArticleCount, sectionName, category = article?.category, articlesItem = article)  },
            { viewModel.pressedAudio(it) },
            { it?.let { viewModel.pressedShare(it, context) } },
            { _, cancelBookmarkAction -> article?.let {
                bookmarkArticle(it, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
            }
        )
        Spacer(modifier = Modifier.fillMaxWidth().height(3.dp).padding(horizontal = 16.dp).background(localCustomColorPalette.current.dividerColor))
    }
    else if(cardToDraw.cardType == "AuthorFocusedLongArticleCard") {
        val article = if (cardToDraw.articleCards.size > 0 )  cardToDraw.articleCards[0] else null
        val cache = viewModel.getPageCacheItem(guid, index+1)
        // A trailing gap is added only when the next cached card exists and is not another
        // AuthorFocusedLongArticleCard.
        val isMoreArticlesPageHeader =  cache != null && cache.cardType != "AuthorFocusedLongArticleCard"
        LongAuthorFocusedLongArticleCard(article,
            {   viewModel.selectArticle(article?.getUniqueId() ?: "", "", article?.articleFeedGuid ?: "", (article?.itemIndex ?: 0)-nonArticleCount, sectionName, category = article?.category, articlesItem = article)  },
            { viewModel.pressedAudio(it) },
            { viewModel.pressedShare(it, context) },
            { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
        )
        Spacer(modifier = Modifier.fillMaxWidth().height(3.dp).padding(horizontal = 16.dp).background(localCustomColorPalette.current.dividerColor))

        // Extra gap when the next card is of another type
        if(isMoreArticlesPageHeader){
            Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
        }
    } else if(cardToDraw.cardType == "SectionColumn") {
        // Unlike the other section layouts, this one is drawn without first checking hasSection.
        val articleCard = cardToDraw.articleCards[0]
        SectionColumnCard(viewModel, articleCard,{
            // The click is tracked with the pager's current page, or null when there is no pager,
            // before the scroll is launched.
            viewModel.trackMoreArticlesClicked(pager?.currentPage)
            coroutineScope.launch {
                scrollToSectionColumn(viewModel, it, pager)
            }
        },  { viewModel.pressedAudio(it) },
            { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) })
    } else if(cardToDraw.cardType == "SectionRow") {
        val section = cardToDraw.articleCards[0].cardInfo?.section
        val sectionGuid = section?.feedGuid ?: ""
        // If the view model does not know this section's guid (or the guid is missing and so
        // empty), the whole row is left out, including its callbacks.
        if (viewModel.hasSection(sectionGuid)) {
            SectionRowCard(viewModel, snackbarHostState, cardToDraw.articleCards[0],{ guid, sectionName ->
                viewModel.trackMoreArticlesClicked(pager?.currentPage)
                // The check is case-sensitive, so a "Best Of" section opens a separate feed screen
                // instead of scrolling the pager.
                if(sectionName.contains("Best Of")){
                    // The route is the feed screen route, a slash, this card's section feedGuid
                    // and a fixed " /Best of" suffix.
                    navigateToScreen(Screens.FeedScreen.route + "/" + cardToDraw.articleCards[0].cardInfo?.section?.feedGuid + " /Best of")
                }else {
                    coroutineScope.launch {
                        // scrollToSectionRow launches again into the same scope, so this outer job
                        // ends at once and the wait and scroll run in the inner job.
                        scrollToSectionRow(coroutineScope, viewModel, guid, pager)
                    }
                }
            }, { viewModel.pressedAudio(it) },
                { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
            )
        }
    } else if(cardToDraw.cardType == "SectionGrid") {
        val section = cardToDraw.articleCards[0].cardInfo?.section
        val sectionGuid = section?.feedGuid ?: ""
        if (viewModel.hasSection(sectionGuid)) {
            // The first callback argument is ignored, and the second one is what is passed on as
            // the id to scroll to.
            SectionGridCard(viewModel, cardToDraw.articleCards[0], 2, {_, sectionName ->
                    viewModel.trackMoreArticlesClicked(pager?.currentPage)
                    coroutineScope.launch {
                        scrollToSectionGrid(viewModel, sectionName, pager)
                    }
                }, { viewModel.pressedAudio(it) },
                { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) }
            )
            // A 24dp gap always follows a shown grid, whatever the next card is.
            Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
        }
    } else if(cardToDraw.cardType == "SectionColumnAuthor") {
        val section = cardToDraw.articleCards[0].cardInfo?.section
        val sectionGuid = section?.feedGuid ?: ""
        if (viewModel.hasSection(sectionGuid)) {
            // The next-card lookup is done only when the section exists, because nothing is drawn
            // otherwise.
            val cache = viewModel.getPageCacheItem(guid, index + 1)
            val isMoreArticlesPageHeader = cache != null && cache.cardType != "SectionColumnAuthor"
            SectionColumnAuthorCard(viewModel, cardToDraw.articleCards[0], {
                    viewModel.trackMoreArticlesClicked(pager?.currentPage)
                    coroutineScope.launch {
                        scrollToSectionColumnAuthor(viewModel, it, pager)
                    }
                }, { viewModel.pressedAudio(it) },
                { article, cancelBookmarkAction -> bookmarkArticle(article, snackbarHostState, coroutineScope, viewModel, cancelBookmarkAction) })

            if (isMoreArticlesPageHeader) {
                Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
            }
        }
    } else if(cardToDraw.cardType == "WebviewCard") {
        // The first card is handed to WebViewCard as-is, with no divider and no callbacks.
        val card = cardToDraw.articleCards[0]
        WebViewCard(card)
    }
}
