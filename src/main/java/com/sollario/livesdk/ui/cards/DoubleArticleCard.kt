package com.sollario.livesdk.ui.cards

import android.content.Context
import android.util.TypedValue
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.FontUtils
import com.sollario.livesdk.util.getTimeAgo
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * DoubleArticleCard is a composable function that displays an article card
 * with an optional image, section name, headline, publish time and article actions.
 *
 * @param cardInfo Card settings (unused in current implementation; the settings of [cardData] are used).
 * @param cardData Data representing the card, including article information and card settings.
 * @param viewModel ViewModel of the live screen (unused in current implementation).
 * @param context Context used to resolve the image aspect ratio.
 * @param sectionName Name of the section (unused in current implementation).
 * @param index Index of the card in the list (unused in current implementation).
 * @param wasClicked Callback passed to the article actions.
 * @param audioClicked A lambda function invoked when the audio icon is clicked.
 * @param sharedClicked Callback triggered when the share icon is clicked.
 * @param isFromNestedCard When true, fixed font weights and styles are used instead of the article's styles.
 * @param bookmarkPressed Callback triggered when the bookmark icon is pressed.
 */
@Composable
public fun DoubleArticleCard(
    cardInfo: CardInfo,
    cardData: ArticleCardData,
    viewModel: LiveScreenViewModel,
    context: Context,
    sectionName: String?,
    index: Int,
    wasClicked: () -> Unit,
    audioClicked: (ArticleCardData) -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    isFromNestedCard: Boolean = false,
    bookmarkPressed: (ArticleCardData, (() -> Unit)) -> Unit,
) {
    // Define the card's styling attributes, such as shape and background color.
    Card(
        shape = RectangleShape,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background, // Card background color from the theme.
        )
    ) {
        // Main column layout for the card content.
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Image Section
            if (cardData.cardInfo?.showImage == true) {
                // Null and empty URLs are both turned into an empty string, so DisplayImageFromUrl
                // always receives a non-null value.
                val imageUrl =
                    if (cardData.imageURL.isNullOrEmpty()) "" else cardData.imageURL
                // A new TypedValue is created and the resource is read again on every
                // recomposition of the image section.
                val typedValue = TypedValue()
                // Passing true resolves references, so a dimen that points at another resource
                // still yields its final value.
                context.resources.getValue(
                    R.dimen.liveSdk_cards_imageRatio,
                    typedValue,
                    true
                )
                // The resource value is read as a raw float, so the dimen must be stored as a
                // plain float and not as a dp value. Compose's aspectRatio rejects values that are
                // not positive. It is width divided by height, so 1.5 on a 300 dp wide card gives
                // a 200 dp tall image.
                val aspectRatio = typedValue.float
                // Use the DisplayImageFromUrl function to show the image
                DisplayImageFromUrl(
                    imageUrl = imageUrl,
                    modifier = Modifier
                        .aspectRatio(aspectRatio)
                        .padding(top = 16.dp)
                )
            }
            // Content Column with text and actions
            Column(
                modifier = Modifier
                    .fillMaxWidth() // Expand to full width of the card.
                    .padding(
                        top = 12.dp
                    ), // Padding above the content.
                verticalArrangement = Arrangement.SpaceEvenly, // Spread content vertically.
                horizontalAlignment = Alignment.Start // Align content at the start.
            ) {
                // Category Header
                if (cardData.cardInfo?.showSectionName == true) {
                    // Section Header style
                    Text(
                        text = cardData.category?.uppercase() ?: "",
                        modifier = Modifier
                            .padding(
                                bottom = 10.dp
                            ), // Padding below the text.
                        style = MaterialTheme.typography.bodyMedium,
                        color = LocalCustomColorPalette.current.textColor,
                        fontStyle = if (isFromNestedCard) FontStyle.Companion.Normal else FontUtils.convertStyleToFontStyle(
                            cardData.sectionNameStyle
                        ),
                        fontWeight = if (isFromNestedCard) FontWeight.Companion.Normal else FontUtils.convertStyleToFontWeight(cardData.sectionNameStyle),
                        fontSize = 12.sp // Font size for the category.
                    )
                }
                // Headline Text
                if (cardData.cardInfo?.showHeadline == true) {
                    // No maxLines is set, so the headline wraps freely. Ellipsis only takes effect
                    // if the available height cuts the text off.
                    Text(
                        text = cardData.articleHeadline,
                        modifier = Modifier
                            .fillMaxWidth() // Expand to full width.
                            .padding(bottom = 10.dp), // Padding for spacing.
                        style = MaterialTheme.typography.headlineLarge, // Text style for the headline.
                        fontWeight = if (isFromNestedCard) FontWeight.Companion.Bold else FontUtils.convertStyleToFontWeight(
                            cardData.headlineStyle
                        ),
                        fontSize = 16.sp,
                        fontStyle = if (isFromNestedCard) FontStyle.Companion.Normal else FontUtils.convertStyleToFontStyle(
                            cardData.headlineStyle
                        ),
                        lineHeight = 23.sp,
                        overflow = TextOverflow.Companion.Ellipsis
                    )
                }
                // This is the only weighted child, so it takes whatever height the column has left
                // and pushes the time and actions row to the bottom. The 2f factor matters only
                // relative to other weights.
                Spacer(modifier = Modifier.weight(2f))
                // Bottom alignment keeps the time text and the action icons on a shared bottom
                // edge when their heights differ.
                Row(
                    modifier = Modifier
                        .padding(
                            top = 12.dp,
                            bottom = 16.dp
                        )
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween, // Push elements to both ends.
                    verticalAlignment = Alignment.Bottom // Align children vertically to the bottom.
                ) {
                    // The relative time is computed during composition, so it only refreshes when
                    // the card recomposes, not as the clock moves on.
                    val timeAgo =
                        getTimeAgo(
                            cardData.publishedDate,
                        ) // Fetch relative time.
                    // The explicit fontSize argument takes precedence over the size in the style,
                    // so the time renders at 14.sp, not the 13.sp in the copied style.
                    Text(
                        text = timeAgo, // Display relative time.
                        color = LocalCustomColorPalette.current.secondaryTextColor, // Secondary text color.
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Companion.Normal,
                            letterSpacing = 0.0.sp,
                            lineHeight = 19.sp
                        ), // Style for the time text.
                        fontSize = 14.sp, // Font size for time.
                    )
                    // A missing setting counts as shown, so the bookmark icon is hidden only when
                    // the card settings explicitly set it to false.
                    val bookmarkShow = if (cardData.cardInfo?.showBookmarkIcon != null)
                        cardData.cardInfo!!.showBookmarkIcon else true
                    // Same rule as the bookmark flag: a null share setting shows the icon, and
                    // only an explicit false hides it.
                    val shareShow = if (cardData.cardInfo?.showShareIcon != null)
                        cardData.cardInfo!!.showShareIcon else true

                    // Call the ArticleActions composable to display the icon list.
                    ArticleActions(
                        cardData = cardData, // Pass the article card data.
                        showBooking = bookmarkShow, // Shown unless the card settings hide it.
                        showShare = shareShow, // Shown unless the card settings hide it.
                        wasClicked = wasClicked, // Card click callback.
                        sharedClicked = sharedClicked, // Trigger when share icon is clicked.
                        audioClicked = audioClicked,
                        bookmarkClicked = bookmarkPressed
                    )
                }
            }
        }
    }
}
