/*
 * Renders one feed section as a titled grid of article cards, followed by a link that opens the
 * whole feed. Cards come from the view model's cache for the section's feed guid. When that cache
 * holds none, a one-off fetch is launched and the grid draws with no cards. The collected cards
 * are capped at the section's article count, split into rows of itemsPerRow, and separated by thin
 * lines. Taps select an article through the view model, while audio, bookmark and feed-link
 * actions go to the caller's callbacks.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleBreakLine
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import java.util.Locale

@Composable
fun SectionGridCard(
    viewModel: LiveScreenViewModel,
    item: ArticleCardData,
    itemsPerRow: Int =2,
    wasClicked: (String,String) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit
) {
    val context = LocalContext.current

    val pageCache = viewModel.mPageCacheLiveData.observeAsState()

    // A missing section or count gives 0, and then the loop below keeps no cards at all.
    val articleCount = item.cardInfo?.section?.articleCount ?: 0
    // There is no cache lookup without a feed guid, so a section lacking one always goes down the
    // fetch path below.
    var cardsForFeed = if (item.cardInfo?.section?.feedGuid != null) viewModel.getCardsForFeed(item.cardInfo!!.section!!.feedGuid!!, articleCount) else null
    if (cardsForFeed == null || cardsForFeed.isEmpty()) {
        // The key is constant, so the fetch runs once while this branch stays in composition, not
        // on every recomposition. It runs again only if the branch leaves and re-enters
        // composition. Missing names or guids are sent as empty strings.
        LaunchedEffect(true) {
            //Fetching Section that needs articles
            val sName = item.cardInfo?.section?.sectionName ?: ""
            val feedGuid = item.cardInfo?.section?.feedGuid ?: ""
            viewModel.fetchArticlesForSubSection(sName,feedGuid, true, false, true)
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //Section Title
        UnderlinedText(item.cardInfo?.section?.sectionName ?: "")

        val size = cardsForFeed?.size ?: 0
        val items = mutableListOf<ArticleCardData>()
        var count = 0
        // Article cards from every feed are flattened in order. The counter keeps rising past the
        // limit, so only the first articleCount cards are kept. For example, with articleCount 3
        // and two feeds of 2 cards each, the cards kept are a, b and c.
        cardsForFeed?.orEmpty()?.forEach { feed ->
            feed.articleCards?.forEach { card ->
                if (count < articleCount) items.add(card)
                count++
            }
        }

        var chunked: List<List<ArticleCardData>>
        // When there are no more cards than itemsPerRow every card goes into one row.
        if (itemsPerRow < items.size) {
            // For example, 5 cards with 2 per row become [[a,b],[c,d],[e]].
            chunked = items.chunked(itemsPerRow)
        }else{
            // With no cards this is a single empty row, so an empty row is drawn with no divider.
            chunked = mutableListOf(items)
        }

        chunked.forEachIndexed { index, it ->
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .height(IntrinsicSize.Min).padding( start = 16.dp, end = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The position is the card's index in the flat list, shared by selection and
                    // the card itself. Because indexOf finds the first equal card, equal
                    // duplicates share one position.
                    it.forEach { item ->
                        val position = items.indexOf(item)
                        // Every cell gets an equal share of the row, so a short last row stretches
                        // its cards wider. A lone card fills the full width.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable {
                                    viewModel.selectArticle(
                                        item.getUniqueId(),
                                        " ",
                                        item.articleFeedGuid,
                                        position,
                                        item.sectionName,
                                        item.category,
                                        item
                                    )
                                },
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Adverts are not rendered in the grid
                            if (item.cardInfo != null && item.cardInfo?.cardPhone != "Advert") {
                                val emptyStr: String = ""
                                // The card is marked as nested. Its own tap handler and its third
                                // callback do nothing, so taps reach only the enclosing clickable.
                                // Audio and bookmark actions are passed on to the caller.
                                DoubleArticleCard(
                                    item.cardInfo!!,
                                    item,
                                    viewModel,
                                    context = context,
                                    sectionName = item.category ?: emptyStr.uppercase(Locale.ROOT),
                                    position,
                                    {},
                                    { articleItem -> audioClicked(articleItem) },
                                    { _: ArticleCardData -> },
                                    isFromNestedCard = true,
                                    bookmarkPressed = { articleItem, handler ->
                                        bookmarkClicked(articleItem, handler) }
                                )
                            }
                        }
                    }
                }
                // Dividers go only between rows, so 3 rows get 2 lines.
                if (index < chunked.size-1) {
                    //Dividing line
                    val color = Color(android.graphics.Color.parseColor("#EFEFEF"))
                    // The padding comes before the background, so the grey 3dp line is inset 16dp
                    // from each edge.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(3.dp)
                            .padding(horizontal = 16.dp)
                            .background(color)
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .padding(start = 16.dp, top = 20.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The link reports the section name and feed guid, falling back to empty strings as
            // the fetch does.
            ArticleBreakLine(wasClicked = {
                //open Feed
                val sName = item.cardInfo?.section?.sectionName ?: ""
                val feedGuid = item.cardInfo?.section?.feedGuid ?: ""

                wasClicked(sName, feedGuid)
            })
        }
    }
}
