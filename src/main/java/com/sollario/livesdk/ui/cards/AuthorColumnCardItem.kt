/*
 * Renders one article card as a column. The top row holds the author or section name above the
 * headline, with an author image on the right. The bottom row shows the relative publish time and
 * the action icons, and a divider can follow the card. A tap anywhere on the card reports the
 * card's list index, while share, audio and bookmark taps go through ArticleActions with the
 * article itself. Flags in cardInfo choose the heading text and which icons appear.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.shared.CustomDivider
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.util.getTimeAgo

/**
 * The index is passed only to articleClicked, so the caller maps it back to an article. The other
 * callbacks receive the ArticleCardData directly.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun AuthorColumnCardItem(
    article : ArticleCardData,
    articleClicked: (Int) -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit,
    shouldShowBottomDivider: Boolean,
    index : Int
) {

    // The clickable modifier sits on the outer column, so the whole card, rows and padding
    // included, is one tap target.
    Column(
        Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable { articleClicked(index) }

    ) {
        Row (
            Modifier
                .fillMaxWidth()
                .padding(top = 5.dp)) {
            Column (
                Modifier.weight(0.8f)
            ) {

                // The author name shows only when showAuthorName is exactly true. A null cardInfo
                // or false falls back to sectionName. When the flag is true but author is null,
                // the heading is empty text rather than the section name.
                val author = if (article.cardInfo?.showAuthorName == true) {
                    article.author ?: ""
                } else {
                    article.sectionName
                }

                Text(
                    text = author,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                )

                Text(
                    text = article.articleHeadline,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontSize = 16.sp
                    )
                )

            }

            // The weights 0.8 and 0.3 sum to 1.1, so the text column gets about 73% of the row
            // width and the image about 27%. A null authorImage becomes an empty model string.
            GlideImage(
                model = article.authorImage ?: "",
                contentDescription = "",
                Modifier
                    .size(96.dp)
                    .weight(.3f),
                alignment = Alignment.CenterEnd,
                contentScale = ContentScale.Fit,
            )

        }
        Row (
            Modifier
                .padding(top = 16.dp, bottom = 4.dp)
                .fillMaxWidth()) {
            // The weights 0.7 and 0.3 sum to 1, giving the time text 70% and the icons 30% of the
            // row.
            Column (
                Modifier.weight(.7f)
            ) {
                val timeAgo = getTimeAgo(article.publishedDate)
                Text(
                    text = timeAgo,
                    color = localCustomColorPalette.current.secondaryTextColor,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.0.sp,
                        lineHeight = 19.sp
                    )
                )
            }

            Column (
                Modifier.weight(.3f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End
                ) {
                // A missing cardInfo or flag shows both icons. This is the reverse of the
                // author-name default above.
                val showBookmarkIcon = article.cardInfo?.showBookmarkIcon ?: true
                val showShareIcon = article.cardInfo?.showShareIcon ?: true
                // The comment handler does nothing, so a comment action in ArticleActions has no
                // effect on this card.
                ArticleActions(
                    cardData = article,
                    showBooking = showBookmarkIcon,
                    showShare = showShareIcon,
                    wasClicked = {
                        // Does not need to handle comment clicks
                    },
                    sharedClicked = sharedClicked,
                    audioClicked = audioClicked,
                    bookmarkClicked = bookmarkClicked
                )
            }
        }
        // The caller decides whether the divider is drawn below this card.
        if (shouldShowBottomDivider) {
            CustomDivider()
        }
    }
}
