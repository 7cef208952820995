/*
 * Renders one article as a full-width, clickable Compose card: an optional image on top, then an
 * optional uppercase section name and headline, then a row with the relative publish time on the
 * left and the action icons on the right. The flags in data.cardInfo decide whether the image,
 * section name and headline appear. A null data or cardInfo hides those parts. Taps on the card go
 * to wasClicked, while the audio, share and bookmark callbacks are only passed on to
 * ArticleActions.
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
import androidx.compose.foundation.layout.size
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
import java.util.Locale

/**
 * Data may be null. The card then still draws its background, spacers and an empty bottom row, and
 * still calls wasClicked when tapped.
 */
@Composable
fun LargeArticleCard(
    data: ArticleCardData?,
    wasClicked: () -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit
) {
    // RectangleShape removes the card's default rounded corners. The container takes the theme's
    // background color, so the card has no separate surface tint.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { wasClicked.invoke() },
        shape = RectangleShape,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background
        )
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Comparing with true treats a null data, a null cardInfo or a null flag as hidden.
            // The section name and headline checks below follow the same rule.
            if (data?.cardInfo?.showImage == true) {
                // The aspect ratio is read from a dimension resource as a float through TypedValue
                // on each composition. For example, if that resource held 1.5, a 360dp wide card
                // would get a 240dp tall image.
                DisplayImageFromUrl(
                    data.imageURL, modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(TypedValue().apply { LocalContext.current.resources.getValue(R.dimen.liveSdk_cards_imageRatio_32, this, true) }.float)
                )
            }

            // This spacer is drawn even when the image is hidden, so the text block always starts
            // 8dp below the top.
            Spacer(modifier = Modifier.size(8.dp))
            // In this column a null category is shown as an empty string. It is uppercased with
            // Locale.ROOT so the result does not change with the device language.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {

                // Category
                if (data?.cardInfo?.showSectionName == true) {
                    // Display category
                    Text(
                        text = (data.category ?: "").uppercase(Locale.ROOT),
                        fontSize = 12.sp,
                        fontStyle = FontUtils.convertStyleToFontStyle(data.sectionNameStyle),
                        fontWeight = FontUtils.convertStyleToFontWeight(data.sectionNameStyle),
                        color = LocalCustomColorPalette.current.textColor,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                // Space between category and title
                Spacer(modifier = Modifier.size(8.dp))

                // Article title
                if (data?.cardInfo?.showHeadline == true){
                    // The explicit 30.sp overrides the size from headlineLarge. Style and weight
                    // come from headlineStyle through FontUtils. The 8dp spacer above stays even
                    // when the section name is hidden.
                    Text(
                        text = data.articleHeadline,
                        fontSize = 30.sp,
                        fontStyle = FontUtils.convertStyleToFontStyle(data.headlineStyle),
                        fontWeight = FontUtils.convertStyleToFontWeight(data.headlineStyle),
                        color = LocalCustomColorPalette.current.textColor,
                        style = MaterialTheme.typography.headlineLarge
                    )
                }

                // This spacer and the next one stack to 24dp between the headline and the bottom
                // row. Both stay even when the headline is hidden.
                Spacer(modifier = Modifier.height(8.dp))

                Spacer(modifier = Modifier.height(16.dp))

                // Published date and icons row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .padding(horizontal = 0.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {

                    // Display article published date
                    if (data != null) {
                        // getTimeAgo turns publishedDate into relative text. SpaceBetween keeps it
                        // at the left edge and the icons at the right, both aligned to the bottom.
                        Text(
                            text = getTimeAgo(data.publishedDate),
                            color = LocalCustomColorPalette.current.secondaryTextColor,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp, fontWeight = FontWeight.Normal, letterSpacing = 0.0.sp, lineHeight = 19 .sp),
                        )
                    }

                    // Display icons for sharing and bookmarking the article
                    if (data != null) {
                        // Here a null cardInfo or a null flag shows the icon by defaulting to
                        // true. The image, section name and headline do the opposite and are
                        // hidden when their flag is missing.
                        ArticleActions(
                            cardData = data,
                            showBooking = data.cardInfo?.showBookmarkIcon ?: true,
                            showShare = data.cardInfo?.showShareIcon ?: true,
                            wasClicked = wasClicked,
                            audioClicked = audioClicked,
                            bookmarkClicked = bookmarkClicked,
                            sharedClicked = sharedClicked
                        )
                    }
                }

            }
        }
    }
}
