/*
 * Draws one bookmarked article as a vertical card for a grid: an image when the article has one,
 * then the section label, the headline, and a bottom row with the relative publish time and the
 * action icons. The card holds no state of its own and is rebuilt from `article` and `sectionName`
 * on every recomposition. All interaction goes up through callbacks. A tap anywhere on the card
 * calls `articleClicked`. The share, audio and bookmark callbacks, plus `articleClicked`, are
 * passed unchanged to `ArticleActions`.
 */
package com.sollario.livesdk.screens.mycontent.components

import android.util.TypedValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.getTimeAgo

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ArticleBookmarkGridItem(
    modifier: Modifier = Modifier,
    article: ArticleCardData,
    sectionName: String,
    articleClicked: () -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit,
    shouldShowBottomDivider: Boolean
) {
    // `height(IntrinsicSize.Max)` makes the column as tall as its tallest child's intrinsic
    // height. Padding comes before `clickable` in the chain, so the 16dp side margins sit outside
    // the tappable area.
    Column(modifier = modifier
        .fillMaxSize()
        .height(IntrinsicSize.Max)
        .padding(
            horizontal = 16.dp,
            vertical = 0.dp
        )
        .clickable {
            // Taps on the card body call this with no arguments. The icon callbacks are the ones
            // that receive the `ArticleCardData`.
            articleClicked()
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
        ) {
            // The image is shown only when the URL is non-null and non-empty. Otherwise the card
            // starts directly with the section label and takes up less height.
            if (!article.imageURL.isNullOrEmpty()) {
                // The image ratio comes from a dimension resource and is read into a `TypedValue`.
                // Passing `true` makes resource references resolve to their final value.
                val ratio = TypedValue()
                LocalContext.current.resources.getValue(
                    R.dimen.liveSdk_cards_imageRatio,
                    ratio,
                    true
                )
                // `aspectRatio` takes width divided by height. A ratio of 1.5 on a 300dp-wide card
                // gives a 200dp-tall image. `ContentScale.Crop` fills that box and trims whatever
                // overflows.
                GlideImage(
                    model = article.imageURL,
                    contentDescription = "",
                    modifier = Modifier
                        .aspectRatio(
                            ratio.float
                        ),
                    contentScale = ContentScale.Crop
                )

            }
            // The section name comes from the caller, not from `article`, so the same article can
            // be labelled differently depending on context.
            Text(
                text = sectionName,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Light
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
            )
            // The 10dp end padding keeps long headlines from running against the card's right
            // edge.
            Text(
                text = article.articleHeadline,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                ),
                modifier = Modifier
                    .padding(top = 10.dp, end = 10.dp)
            )
            // The two child columns split the row's width by weight, 0.7 to 0.3. On a 328dp row
            // that gives about 229.6dp for the time and 98.4dp for the icons.
            Row(
                modifier = Modifier
                    .padding(
                        vertical = 16.dp
                    )
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Publish time
                Column(
                    modifier = Modifier
                        .weight(0.7f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The relative time label is recomputed from `publishedDate` each time this
                    // column recomposes.
                    val timeAgo = getTimeAgo(article.publishedDate)
                    Text(
                        text = timeAgo,
                        color = LocalCustomColorPalette.current.secondaryTextColor,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Normal,
                            lineHeight = 19.sp,
                            letterSpacing = 0.0.sp,
                            fontSize = 13.sp
                        )
                    )
                }

                // Article action icons
                Column(
                    modifier = Modifier
                        .weight(0.3f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    // If `cardInfo` is null, both the bookmark and share icons default to visible.
                    // Each icon is hidden only when its flag is explicitly false.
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
        }
}
