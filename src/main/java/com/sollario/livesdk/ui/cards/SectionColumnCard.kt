/*
 * Renders a section block: a heading with the section name, up to articleCount article rows taken
 * from the view model's cards for the section's feed guid, and an optional read-more link. When
 * the view model returns no cards, the block shows articleCount blank placeholders and starts a
 * fetch for the section, so real rows appear only on a later recomposition that gets a non-empty
 * list. Article taps go to the view model's selectArticle, and share taps go to pressedShare.
 * Audio, bookmark and read-more taps go to the caller's lambdas.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleBreakLine
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import java.util.Locale

@Composable
fun SectionColumnCard(viewModel: LiveScreenViewModel, item: ArticleCardData, wasClicked: (String) -> Unit,audioClicked: (ArticleCardData) -> Unit ,bookmarkClicked: (ArticleCardData, hasNetPageMediaForBookmark: () -> Unit) -> Unit) {
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // A missing section or count gives 0, so no articles are taken and no placeholders are
        // drawn.
        val articleCount = item.cardInfo?.section?.articleCount ?: 0
        val cards = item.cardInfo?.section?.feedGuid?.let { viewModel.getCardsForFeed(it, articleCount) }
        val shouldLoadFeedCargo = cards.isNullOrEmpty()

        if (shouldLoadFeedCargo) {
            // With the constant key true, the fetch runs once each time this branch enters
            // composition. Later recompositions that stay on this branch do not start it again.
            LaunchedEffect(key1 = true) {
                viewModel.fetchArticlesForSubSection(item.cardInfo?.section?.sectionName ?: "", item.cardInfo?.section?.feedGuid ?: "")
            }
        }

        UnderlinedText(text = item.cardInfo?.section?.sectionName ?: "")

        if (cards != null && cards.size > 0)
        {
            // Articles from all returned cards are flattened in order and then cut to
            // articleCount. For example, two cards holding 3 articles each with articleCount 4
            // give indices 0 to 3: all three from the first card and one from the second.
            for ((columnIndex,column) in cards.flatMap { it.articleCards }
                .take(articleCount).withIndex()) {

                Column(
                    modifier = Modifier.padding(top = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // An advert row still gets its padded Column but draws nothing inside it, and
                    // it keeps its index.
                    if (column.cardInfo?.cardPhone != "Advert") {
                        // The showAuthorName flag on the parent item, not on each row, picks
                        // between the two row layouts. Both layouts get false and the row's
                        // columnIndex, and both pass the index they report back to selectArticle.
                        if (!item.showAuthorName) {
                            SectionColumnCardItem(
                                column,
                                (column.category ?: "").uppercase(Locale.ROOT),
                                { index ->
                                    viewModel.selectArticle(
                                        column.getUniqueId(),
                                        " ",
                                        column.articleFeedGuid,
                                        index,
                                        column.sectionName,
                                        column.category,
                                        column
                                    )
                                },
                                { viewModel.pressedShare(it, context) },
                                audioClicked,bookmarkClicked,
                                false,
                            columnIndex)

                        } else {
                            AuthorColumnCardItem(column, { index ->
                                viewModel.selectArticle(
                                    column.getUniqueId(),
                                    " ",
                                    column.articleFeedGuid,
                                    index,
                                    column.sectionName,
                                    column.category, column
                                )
                            }, { viewModel.pressedShare(it, context) },audioClicked, bookmarkClicked,false,columnIndex)
                        }
                        // No divider after the last card
                        if (columnIndex < cards.flatMap { it.articleCards }.take(articleCount).indexOfLast { it.cardInfo?.cardPhone != "Advert" }) {
                            // The divider is drawn only when this row comes before the last
                            // non-advert row of the same truncated list, which is rebuilt for
                            // every row. For rows [article, article, Advert], the last non-advert
                            // index is 1, so only row 0 gets a divider.
                            Spacer(
                                modifier = Modifier
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                                    .fillMaxWidth()
                                    .height(3.dp)
                                    .background(
                                        LocalCustomColorPalette.current.dividerColor
                                    )
                            )
                        }
                    }
                }
            }
        }else{
            // Placeholders stand in for the expected rows while cards are null or empty, one per
            // counted article.
            for(i in 0..<articleCount)
            {
                BlankAuthorColumnCard()
            }
        }


        Row(
            modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top

        ) {

            // The read-more line hands the section's feed guid to wasClicked, or an empty string
            // when there is no section.
            if (item.showReadMore) {
                ArticleBreakLine(item.showReadMore) {
                    wasClicked(item.cardInfo?.section?.feedGuid ?: "")
                }
            }
        }
    }
}
