/*
 * Draws one entry of a ranked article list as a full-width, square-cornered card, and a tap
 * anywhere on the card calls wasClicked. A left column shows the entry's position. A right column
 * stacks the optional section name, the optional headline, and a footer row with the relative
 * publish time and optional action icons. The boolean flags in cardData.cardInfo decide which
 * parts appear, and each flag counts as off when cardInfo is null. The composable holds no state
 * of its own and passes every click to the caller's lambdas, some of them through ArticleActions.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.FontUtils
import com.sollario.livesdk.util.getTimeAgo

/**
 * This function declares its callbacks in the order audio, share, bookmark, but ArticleActions
 * receives them positionally as wasClicked, sharedClicked, audioClicked, bookmarkClicked, so
 * changing either signature must keep that mapping straight.
 */
@Composable
fun ListArticleCard(
    cardData: ArticleCardData,
    listIndex: Int,
    wasClicked: () -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { wasClicked.invoke() },
        shape = RectangleShape,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp)
            ) {

                // The rank is the zero-based listIndex plus one, so index 0 shows "1". The weights
                // 2f and 8f give this number a fifth of the row width and the text column the
                // other four fifths. The 36 dp top padding adds to the 24 dp horizontal padding.
                Text(
                    text = "${listIndex + 1}",
                    modifier = Modifier
                        .padding(top = 36.dp)
                        .padding(horizontal = 24.dp)
                        .weight(2f)
                        .align(Alignment.Top),
                    color = LocalCustomColorPalette.current.textColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
                Column(
                    modifier = Modifier
                        .weight(8f)
                ) {
                    // Comparing with true treats a null cardInfo like a false flag, which hides
                    // the label. A null category with the flag on still renders an empty line that
                    // keeps its 8 dp top padding.
                    if (cardData.cardInfo?.showSectionName == true) {
                        Text(
                            text = cardData.category?.uppercase() ?: "",
                            modifier = Modifier
                                .padding(top = 8.dp),
                            color = LocalCustomColorPalette.current.textColor,
                            fontSize = 12.sp,
                            fontStyle = FontUtils.convertStyleToFontStyle(cardData.sectionNameStyle),
                            fontWeight = FontUtils.convertStyleToFontWeight(cardData.sectionNameStyle),
                            style = MaterialTheme.typography.bodyMedium
                        )

                    }
                    // The same null-as-off rule applies here, and the headline text and its style
                    // come straight from cardData.
                    if (cardData.cardInfo?.showHeadline == true) {
                            Text(
                                text = cardData.articleHeadline,
                                modifier = Modifier
                                    .padding(end = 4.dp)
                                    .padding(top = 12.dp),
                                fontSize = 16.sp,
                                fontStyle = FontUtils.convertStyleToFontStyle(cardData.headlineStyle),
                                fontWeight = FontUtils.convertStyleToFontWeight(cardData.headlineStyle),
                                lineHeight = 23.sp,
                                style = MaterialTheme.typography.headlineLarge
                            )
                    }
                    // SpaceBetween keeps the time label at the start and pushes the actions to the
                    // end, with their bottoms aligned.
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Bottom,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 10.dp)
                            .padding(end = 16.dp)
                    ) {
                        // This is recomputed from publishedDate on every recomposition and is
                        // shown whatever cardInfo says.
                        val timeAgo = getTimeAgo(cardData.publishedDate)
                        Text(
                            text = timeAgo,
                            color = LocalCustomColorPalette.current.secondaryTextColor,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Normal,
                                fontSize = 13.sp,
                                letterSpacing = 0.sp,
                                lineHeight = 19.sp
                            ),
                        )
                        // The actions appear when any one of the three flags is true.
                        // showListenIcon only decides whether this block appears and is not passed
                        // on, while the bookmark and share flags are forwarded with true as the
                        // fallback.
                        if (cardData.cardInfo?.showListenIcon == true ||
                            cardData.cardInfo?.showBookmarkIcon == true ||
                            cardData.cardInfo?.showShareIcon == true
                        ) {
                            ArticleActions(
                                cardData,
                                cardData.cardInfo?.showBookmarkIcon ?: true,
                                cardData.cardInfo?.showShareIcon ?: true,
                                wasClicked,
                                sharedClicked,
                                audioClicked,
                                bookmarkClicked
                            )
                        }
                    }

                }

            }
        }
    }
}
