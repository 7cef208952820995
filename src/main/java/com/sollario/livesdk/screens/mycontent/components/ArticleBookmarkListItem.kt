/*
 * Renders one bookmarked article as a full-width Compose list item with three stacked rows: an
 * uppercase section label, the headline beside an optional cropped thumbnail, and a meta row with
 * the relative publish time and action icons. An optional divider can follow these rows. A tap
 * anywhere on the item calls articleClicked. The share, audio and bookmark callbacks are passed
 * unchanged to ArticleActions along with the article. The caller supplies the section name and
 * decides whether the divider is drawn.
 */
package com.sollario.livesdk.screens.mycontent.components

import android.util.TypedValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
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
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.shared.CustomDivider
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.getTimeAgo
import java.util.Locale

/**
 * The opt-in is required because GlideImage belongs to Glide's experimental Compose integration.
 * The callbacks are only passed through here, and the bookmark callback's second argument is never
 * built or invoked in this function.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ArticleBookmarkListItem(
    modifier: Modifier = Modifier,
    article: ArticleCardData,
    sectionName: String,
    articleClicked: () -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit,
    shouldShowBottomDivider: Boolean
) {
    // The click handler sits on the outermost column, so its hit area covers the padding and the
    // divider as well as the text and image.
    Column(
        modifier = modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .clickable { articleClicked() }
    ) {
        // Internal content holder of the section,  left padding for all the children in the column below
        // Not adding any top padding/margin since its handled by inner text padding/margin
        Column(
            modifier = Modifier.padding(horizontal = 16.dp)
        ) {

            // The Section Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Text
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = sectionName.uppercase(Locale.ROOT),
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontWeight = FontWeight.Light,
                        fontSize = 12.sp
                    ),
                )
            }

            // The Article Row (title + Image)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The 0.7 and 0.3 weights split the row's full width because the row has no
                // unweighted children. For example, on a 360dp screen the 16dp side padding leaves
                // 328dp, which gives the headline about 229.6dp and the image about 98.4dp.
                Column(
                    modifier = Modifier.weight(0.7f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Text
                    Text(
                        modifier = Modifier
                            .padding(end = 10.dp),
                        text = article.articleHeadline,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp
                        )
                    )
                }

                // This column keeps its 30 percent share even when no image is drawn, so the
                // headline never widens into the empty space.
                Column(
                    modifier = Modifier.weight(0.3f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null or empty URL skips the image entirely and leaves the column blank.
                    if (!article.imageURL.isNullOrEmpty()) {
                        // Image aspect ratio read from the float dimension resource
                        val typedValue = TypedValue()
                        // LocalContext is a composition local, so it can only be read here inside
                        // the composable body.
                        val context = LocalContext.current
                        // The resource must be a float-typed dimen, because typedValue.float reads
                        // the raw value as a float. aspectRatio then sets the height to the width
                        // divided by that ratio. For example, a ratio of 2 on a 98.4dp column
                        // gives a 49.2dp tall image.
                        context.resources.getValue(R.dimen.liveSdk_cards_imageRatio_32, typedValue, true)
                        // Crop fills the whole ratio box and trims whatever overflows. The empty
                        // contentDescription leaves the image without a spoken label.
                        GlideImage(
                            contentDescription = "",
                            model = article.imageURL,
                            modifier = Modifier
                                .defaultMinSize(
                                    minWidth = 10.dp,
                                    minHeight = 10.dp
                                )
                                .aspectRatio(typedValue.float),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }

            // The Meta Row
            Row(
                modifier = Modifier
                    .padding(vertical = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // LEFT COL - Content (Published Date)
                Column(
                    modifier = Modifier.weight(0.7f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The color comes from the SDK's custom palette instead of the Material color
                    // scheme.
                    Text(
                        text = getTimeAgo(article.publishedDate),
                        color = LocalCustomColorPalette.current.secondaryTextColor,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Normal,
                            fontSize = 13.sp,
                            lineHeight = 19.sp,
                            letterSpacing = 0.0.sp
                        )
                    )
                }

                // RIGHT COL - Actions
                Column(
                    modifier = Modifier.weight(0.3f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    // Setup/Init - just setting defaults
                    val bShowBookMarkActionIcon = article.cardInfo?.showBookmarkIcon ?: true
                    // The icons are hidden only when cardInfo exists and its flag is explicitly
                    // false. A null cardInfo or a null flag shows both icons.
                    val bShowShareActionIcon = article.cardInfo?.showShareIcon ?: true

                    // Named and positional arguments are mixed here. Kotlin accepts this only
                    // while bookmarkIcon and shareIcon stay in their declared parameter positions,
                    // so moving them would break the binding of the positional callbacks that
                    // follow.
                    ArticleActions(
                        article,
                        showBooking = bShowBookMarkActionIcon,
                        showShare = bShowShareActionIcon,
                        articleClicked,
                        sharedClicked,
                        audioClicked,
                        bookmarkClicked
                    )
                }
            }
        }

        // The divider sits inside the clickable column, so tapping it also opens the article.
        if (shouldShowBottomDivider) {
           CustomDivider()
        }
    }
}
