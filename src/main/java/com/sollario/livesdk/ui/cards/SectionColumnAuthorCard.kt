/*
 * Renders one section block: a heading with the section name, a list of author-style article cards
 * taken from the view model for the section's feed, and a break line under them that reports the
 * section's feed guid when tapped. SectionColumnAuthorCard looks up the cards by feed guid and
 * article count, starts a fetch when it gets none, and skips entries whose first card is marked
 * "Advert". SectionAuthorCardItem draws each remaining entry with its author image, category,
 * author name, headline, relative time and action icons, and passes taps on to the callbacks
 * supplied by the caller.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.livedata.observeAsState
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.shared.ArticleBreakLine
import com.sollario.livesdk.ui.shared.CustomDivider
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.getTimeAgo
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

@Composable
fun SectionColumnAuthorCard(
    viewModel: LiveScreenViewModel,
    item: ArticleCardData,
    wasClicked: (String) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit
) {
    val context = LocalContext.current

    val readingHistory by viewModel.mPageCacheLiveData.observeAsState()

    // A missing section or count becomes 0, and that value is passed unchanged to getCardsForFeed.
    var incomingArticleCount: Int = item.cardInfo?.section?.articleCount ?: 0

    val feedGuid = item.cardInfo?.section?.feedGuid
    // Without a feed guid the list is null, which the checks below treat like an empty list. The
    // fetch then runs with an empty feed guid.
    val articleCards = if (feedGuid != null) {
        viewModel.getCardsForFeed(feedGuid, incomingArticleCount)
    } else null

    if (articleCards.isNullOrEmpty()) {
        // fetch the section's articles when none are available yet
        LaunchedEffect(true) {
            viewModel.fetchArticlesForSubSection(
                item.cardInfo?.section?.sectionName ?: "",
                item.cardInfo?.section?.feedGuid ?: ""
            )
        }
    }

    Column {
        UnderlinedText(item.cardInfo?.section?.sectionName ?: "")

        if (!articleCards.isNullOrEmpty()) {
            // Only the first card of each entry is read, at index 0 with no guard, so every entry
            // must hold at least one card.
            articleCards.forEachIndexed { index, cardsToRender ->

                val articleCardData = cardsToRender.articleCards[0]
                // Advert entries are skipped but still count toward index. The index passed to
                // selectArticle is therefore the position in the full list, adverts included.
                if (articleCardData.cardInfo?.cardPhone != "Advert") {
                    // The divider is drawn on every rendered item except the last non-advert
                    // entry. For entries [article, article, Advert], indexOfLast gives 1, so item
                    // 0 gets a divider and item 1 does not.
                    SectionAuthorCardItem(
                        article = articleCardData,
                        sectionName = articleCardData.category ?: "",
                        articleClicked = {
                            viewModel.selectArticle(
                                articleCardData.getUniqueId(),
                                " ",
                                articleCardData.articleFeedGuid,
                                index,
                                articleCardData.sectionName,
                                articleCardData.category,
                                articleCardData

                            )
                        },
                        sharedClicked = { viewModel.pressedShare(it, context) },
                        audioClicked = audioClicked,
                        bookmarkClicked = bookmarkClicked,
                        shouldShowBottomDivider = index != articleCards.indexOfLast { it.articleCards[0].cardInfo?.cardPhone != "Advert" }
                    )
                }

            }
        }

        Row(modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp)) {
            ArticleBreakLine {
                // A missing section feed guid is sent to wasClicked as an empty string.
                wasClicked(item.cardInfo?.section?.feedGuid ?: "")
            }
        }
    }
}

/**
 * Draws a single article card. The whole card and the action row share the same articleClicked
 * callback.
 */
@Composable
fun SectionAuthorCardItem(
    article: ArticleCardData,
    sectionName: String,
    articleClicked: () -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit,
    shouldShowBottomDivider: Boolean
) {
    val cardModifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, top = 16.dp, end = 16.dp)
        .clickable {
            articleClicked()
        }


    Card(
        modifier = cardModifier,
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.background)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The image is drawn only when authorImage is non-null and non-empty. Otherwise
                // the text column starts at the row's start edge with no gap.
                article.authorImage?.let {
                    if (it.isNotEmpty()) {
                        DisplayImageFromUrl(
                            imageUrl = article.authorImage,
                            modifier = Modifier
                                .padding(end = 16.dp)
                                .size(49.dp)
                                .clip(RoundedCornerShape(50))
                        )
                    }
                }

                Column( verticalArrangement = Arrangement.Center){
                    // A null or blank category or author leaves that line out. The category is
                    // shown in upper case.
                    article.category?.let {
                        if(it.isNotBlank()) {
                            Text(
                                text = it.uppercase(),
                                color = LocalCustomColorPalette.current.textColor,
                                fontSize = 14.sp,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    article.author?.let {
                        if(it.isNotBlank()) {
                            Text(
                                text = it,
                                color = LocalCustomColorPalette.current.textColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineLarge,
                            )
                        }
                    }
                }
            }

            // minLines = 2 keeps room for two lines even when the headline is short, so cards keep
            // a consistent height.
            Text(
                text = article.articleHeadline,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 23.sp,
                overflow = TextOverflow.Ellipsis,
                minLines = 2,
                style = MaterialTheme.typography.headlineLarge,
            )
            Row(modifier = Modifier.padding(vertical = 16.dp).fillMaxWidth()){
                // Weights of 0.7 and 0.3 split the row between the time label and the action
                // icons.
                Column (modifier = Modifier.weight(0.7f)){
                    Text(
                        text = getTimeAgo(article.publishedDate),
                        color = LocalCustomColorPalette.current.secondaryTextColor,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Normal,
                            fontSize = 13.sp,
                            letterSpacing = 0.sp,
                            lineHeight = 19.sp
                        )
                    )
                }
                Column(modifier = Modifier.weight(0.3f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.End) {
                    // When cardInfo or a flag is null, the bookmark and share icons default to
                    // shown.
                    ArticleActions(
                        cardData = article,
                        showBooking = article.cardInfo?.showBookmarkIcon ?: true,
                        showShare = article.cardInfo?.showShareIcon ?: true,
                        wasClicked = articleClicked,
                        sharedClicked = sharedClicked,
                        audioClicked = audioClicked,
                        bookmarkClicked = bookmarkClicked
                    )
                }
            }


            // The caller sets this to false for the last visible item.
            if(shouldShowBottomDivider) {
                CustomDivider(horizontal = 0)
            }
        }
    }
}
