/*
 * Renders one article as a full-width, square-cornered Material 3 card when data is present: an
 * optional round author photo beside an uppercase category and the author name, then the headline,
 * then a footer with the relative publish time on the left and the action icons on the right. A
 * tap anywhere on the card calls wasClicked. The audio, share and bookmark callbacks go unchanged
 * to ArticleActions. The per-field style values in the data are mapped to font weight and style
 * through FontUtils.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.FontUtils
import com.sollario.livesdk.util.getTimeAgo

@Composable
fun LongAuthorArticleCard(
    data: ArticleCardData?,
    wasClicked: () -> Unit,
    audioClicked: (ArticleCardData?) -> Unit,
    sharedClicked: (ArticleCardData?) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit,
) {
    // A null data emits nothing at all, so the card takes no space in its parent.
    if (data != null) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { wasClicked() },
            shape = RectangleShape,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background
            ),
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // IntrinsicSize.Min gives the row the height of its tallest child's minimum
                // intrinsic height. This lets the text column's fillMaxHeight with
                // Arrangement.Center centre the category and author lines against the 51dp photo
                // instead of filling unbounded height.
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A null image collapses to "", so the single isNotBlank check covers null,
                    // empty and whitespace. When the photo is skipped, its 16dp end gap goes with
                    // it and the text starts at the row padding.
                    val authorImageData = data.authorImage ?: ""
                    if (authorImageData.isNotBlank()) {
                        DisplayImageFromUrl(
                            authorImageData, modifier = Modifier
                                .padding(end = 16.dp)
                                .size(51.dp)
                                .clip(CircleShape)
                        )
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .padding(end = 16.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The gap under the category is only added when an author line follows.
                        // For example, category "Sport" with a blank author gives 0dp, so no space
                        // is left under the last line.
                        val bottomPad = if (!data.author.isNullOrBlank()) 8.dp else 0.dp

                        if (!data.category.isNullOrBlank()) {
                            // The category text is uppercased with Kotlin's locale-invariant
                            // uppercase(). Its weight and style both come from sectionNameStyle.
                            Text(
                                text = data.category?.uppercase() ?: "",
                                color = LocalCustomColorPalette.current.textColor,
                                style = MaterialTheme.typography.bodyMedium,
                                fontSize = 12.sp,
                                fontWeight = FontUtils.convertStyleToFontWeight(data.sectionNameStyle),
                                fontStyle = FontUtils.convertStyleToFontStyle(data.sectionNameStyle),

                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = bottomPad)
                            )
                        }
                        if (!data.author.isNullOrBlank()) {
                            // FontWeight.Bold is passed as a second argument when the author's
                            // weight is converted, which the category line does not do. The size
                            // and style are copied into headlineMedium, so other typography
                            // settings are kept.
                            Text(
                                text = data.author ?: "",
                                style = MaterialTheme.typography.headlineMedium.copy(
                                    fontSize = 16.sp,
                                    fontWeight = FontUtils.convertStyleToFontWeight(
                                        data.authorsNameStyle,
                                        FontWeight.Bold
                                    ),
                                    fontStyle = FontUtils.convertStyleToFontStyle(data.authorsNameStyle),
                                )
                            )
                        }
                    }
                }
                // The headline weight is fixed at Normal, and only its italic style follows
                // headlineStyle. The explicit colour and 16sp size override headlineLarge.
                Text(
                    text = data.articleHeadline,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = LocalCustomColorPalette.current.textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontStyle = FontUtils.convertStyleToFontStyle(data.headlineStyle),
                    style = MaterialTheme.typography.headlineLarge
                )
                // The two footer columns split the row's width 70/30 by weight. For example, on a
                // 360dp-wide card the 16dp padding on each side leaves 328dp, so the time gets
                // 229.6dp and the actions get 98.4dp.
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier
                            .weight(0.7f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // The relative time uses secondaryTextColor so it reads as less prominent
                        // than the headline.
                        Text(
                            text = getTimeAgo(data.publishedDate),
                            color = LocalCustomColorPalette.current.secondaryTextColor,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Normal,
                                fontSize = 13.sp,
                                letterSpacing = 0.sp,
                                lineHeight = 19.sp,
                            )
                        )
                    }
                    Column(
                        modifier = Modifier
                            .weight(0.3f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.End
                    ) {
                        // Each icon flag defaults to true when cardInfo or that flag is null, so
                        // an icon is hidden only when its flag is explicitly false. The empty
                        // wasClicked lambda means ArticleActions fires no card-level click, which
                        // is left to the Card's clickable.
                        ArticleActions(
                            cardData = data,
                            showBooking = data.cardInfo?.showBookmarkIcon ?: true,
                            showShare = data.cardInfo?.showShareIcon ?: true,
                            wasClicked = {},
                            sharedClicked = sharedClicked,
                            audioClicked = audioClicked,
                            bookmarkClicked = bookmarkClicked
                        )
                    }
                }
            }
        }
    }

}
