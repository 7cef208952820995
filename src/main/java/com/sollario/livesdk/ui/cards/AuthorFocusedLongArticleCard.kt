/*
 * Renders one article as a full-width, clickable Material3 card in three stacked rows: an
 * uppercased category label, then the author and headline beside an image, then the published time
 * beside the share and bookmark actions. Text weights and styles come from FontUtils conversions
 * of style fields on ArticleCardData, and colors come from LocalCustomColorPalette and the
 * Material theme. A tap anywhere on the card calls wasClicked, while the audio, share and bookmark
 * callbacks are handed on to ArticleActions together with the card data.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.FontUtils
import com.sollario.livesdk.util.getTimeAgo

/**
 * The bookmarkClicked type passes an onCompleted lambda alongside the article, so a caller can be
 * given a completion hook for its bookmark work.
 */
@Composable
fun LongAuthorFocusedLongArticleCard(
    data: ArticleCardData?,
    wasClicked: () -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, onCompleted: () -> Unit) -> Unit
) {
    // A null data draws nothing at all: no card, no space taken, and none of the callbacks can
    // fire.
    if (data != null) {
        // RectangleShape and the theme background as the container color give the card square
        // corners and the same fill as the screen behind it.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { wasClicked() }, // Apply click modifier to the whole card
            shape = RectangleShape,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background // Use the theme background color
            )
        ) {


            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 16.dp, top = 5.dp, end = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A null category becomes an empty string, so the label row is still laid out and
                // keeps its top padding.
                Text(
                    text = data.category?.uppercase() ?: "",
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = LocalCustomColorPalette.current.textColor,
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontUtils.convertStyleToFontWeight(data.sectionNameStyle), // Convert style to font weight
                    fontStyle = FontUtils.convertStyleToFontStyle(data.sectionNameStyle) // Convert style to font Style
                )
            }

            // The 0.6 and 0.4 weights split the row's width between text and image: on a 400dp row
            // the left column gets 240dp, with its 32dp of horizontal padding inside that share,
            // and the image gets 160dp.
            Row(
                modifier = Modifier
                    .padding(top = 5.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Left column (60% width) - Article details
                Column(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                        .weight(0.6f), // 60% width
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start // Start align text in this column
                ) {
                    // The author line appears only when author is both non-null and non-empty.
                    // Otherwise nothing is drawn, but the following Spacer still puts 8dp above
                    // the headline.
                    data.author?.let {
                        if (it.isNotEmpty()) {
                            // FontWeight.Bold is passed as a second argument here, unlike the
                            // category call, which passes only the style.
                            Text(
                                text = it,
                                style = MaterialTheme.typography.headlineMedium.copy(
                                    fontSize = 20.sp,
                                    fontWeight = FontUtils.convertStyleToFontWeight(data.authorsNameStyle, FontWeight.Bold), // Convert style to font weight
                                    fontStyle = FontUtils.convertStyleToFontStyle(data.authorsNameStyle) // Convert style to font Style
                                )
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))
                    // The headline weight is fixed at Normal, and only its font style follows
                    // headlineStyle.
                    Text(
                        text = data.articleHeadline,
                        style = MaterialTheme.typography.headlineLarge,
                        fontWeight = FontWeight.Normal,
                        fontSize = 16.sp,
                        color = LocalCustomColorPalette.current.textColor,
                        fontStyle = FontUtils.convertStyleToFontStyle(data.headlineStyle) // Convert style to font Style
                    )
                }

                // takeIf gives null for both a null and an empty URL, and the elvis then turns
                // either case into "", so DisplayImageFromUrl always receives a non-null String.
                // The image's aspect ratio is resolved through a fresh TypedValue on every
                // composition, with resolveRefs set to true so that resource references are
                // followed.
                val imageUrl = data.imageURL.takeIf { !it.isNullOrEmpty() } ?: ""
                // Right column with 40% width - Image
                DisplayImageFromUrl(
                    imageUrl = imageUrl,
                    modifier = Modifier
                        .weight(0.4f)
                        .aspectRatio(TypedValue().apply {
                            // Aspect ratio is read from a float dimension resource
                            LocalContext.current.resources.getValue(R.dimen.liveSdk_cards_imageRatio_165, this, true)
                        }.float)
                        .padding(end = 16.dp)
                )
            }
            // The bottom row splits its width 70/30 between the time text and the action icons.
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(), // Fill the width of the parent to use the full space
                horizontalArrangement = Arrangement.Start, // Aligns items to the start horizontally
                verticalAlignment = Alignment.Top // Align the items to the top
            ) {
                Column(
                    modifier = Modifier.weight(0.7f), // 70% width
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start // Start align text in this column
                ) {
                    // The text shown is whatever string getTimeAgo returns for publishedDate.
                    Text(
                        text = getTimeAgo(data.publishedDate),
                        color = LocalCustomColorPalette.current.secondaryTextColor,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Normal,
                            fontSize = 13.sp,
                            letterSpacing = 0.0.sp,
                            lineHeight = 19.sp
                        )
                    )
                }
                // The empty lambda fills ArticleActions' fourth positional slot, so that action
                // does nothing from this card. The remaining callbacks are passed in the order
                // shared, audio, bookmark.
                Column(
                    modifier = Modifier.weight(0.3f), // 30% width
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    // If cardInfo or either flag is null, the icon is shown. Only an explicit
                    // false hides it.
                    val showBookmarkIcon = data.cardInfo?.showBookmarkIcon ?: true
                    val showShareIcon = data.cardInfo?.showShareIcon ?: true
                    // Share & Bookmark row
                    ArticleActions(
                        data,
                        showBookmarkIcon,
                        showShareIcon,
                        {},
                        sharedClicked,
                        audioClicked,
                        bookmarkClicked
                    )
                }
            }
        }
    }
}
