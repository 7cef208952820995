/*
 * Renders one article card: a clickable column with the uppercased category, then the headline
 * beside a cropped image, followed by a row with the relative publish time and the article action
 * icons, and an optional divider. A tap anywhere in the column reports the card's index to the
 * caller. Share, audio and bookmark taps pass the article itself through to ArticleActions. The
 * column, action row and divider are emitted as siblings, so the parent layout decides how they
 * stack.
 */
package com.sollario.livesdk.ui.cards

import android.util.TypedValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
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
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.shared.CustomDivider
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.getTimeAgo

/**
 * The card holds no state of its own, and every interaction leaves through the callbacks. The
 * bookmarkClicked lambda, including its second function argument, is forwarded unchanged to
 * ArticleActions.
 */
@Composable
fun SectionColumnCardItem(
    article: ArticleCardData,
    sectionName: String,
    articleClicked: (Int) -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit,
    shouldShowBottomDivider: Boolean,
    index: Int
) {
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable {
                articleClicked(index)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(top = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A null category becomes an empty string, so this row is still laid out with its 5 dp
            // top padding.
            Text(
                text = article.category?.uppercase() ?: "",
                modifier = Modifier.Companion.fillMaxWidth(),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                )
            )

        }
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(top = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Weight is applied after padding, so the 10 dp end padding comes out of the
            // headline's 60% share. On a 328 dp row, the headline slot is 196.8 dp (186.8 dp of
            // text) and the image gets 131.2 dp.
            Text(
                text = article.articleHeadline,
                modifier = Modifier.Companion
                    .padding(end = 10.dp)
                    .weight(0.6f),
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Companion.Bold
                )
            )

            DisplayImageFromUrl(
                imageUrl = article.imageURL,
                modifier = Modifier.Companion
                    .weight(0.4f)
                    .aspectRatio(TypedValue().apply {
                        // The ratio is read as a float from a dimen resource on every composition.
                        // aspectRatio sets height to width divided by the ratio, so a ratio of 1.5
                        // would make the 131.2 dp image 87.5 dp tall.
                        LocalContext.current.resources.getValue(
                            R.dimen.liveSdk_cards_imageRatio_32,
                            this,
                            true
                        )
                    }.float),
                contentScale = ContentScale.Crop
            )
        }

    }

    // The 16 dp start and end padding matches the column's horizontal padding, so the time and
    // icons line up with the text above.
    Row(
        modifier = Modifier.Companion
            .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 4.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val timeAgo = getTimeAgo(article.publishedDate)
        Text(
            text = timeAgo,
            color = LocalCustomColorPalette.current.secondaryTextColor,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 19.sp
            )

        )

        // As the only weighted child, the spacer takes all leftover width whatever its weight
        // value, pushing ArticleActions to the end edge.
        Spacer(modifier = Modifier.Companion.weight(2f))

        // Bookmark and share icons are shown when cardInfo or its flag is null. The wasClicked
        // hook does nothing here.
        ArticleActions(
            cardData = article,
            showBooking = article.cardInfo?.showBookmarkIcon ?: true,
            showShare = article.cardInfo?.showShareIcon ?: true,
            wasClicked = { },
            sharedClicked = sharedClicked,
            audioClicked = audioClicked,
            bookmarkClicked = bookmarkClicked
        )
    }

    // The caller chooses this per item, and when it is false nothing follows the action row.
    if (shouldShowBottomDivider) {
        CustomDivider()
    }
}
