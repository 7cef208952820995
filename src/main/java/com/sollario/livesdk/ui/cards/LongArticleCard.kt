/*
 * Renders an article as a full-width rectangular card: an optional uppercase section label, a row
 * pairing the headline with an image, and a footer with the relative publish time and action
 * icons. The label, headline and image appear only when their cardInfo flag is true, while the
 * bookmark and share icons are shown unless cardInfo turns them off. Taps on the card body call
 * wasClicked, and the per-article callbacks are passed on to ArticleActions.
 */
package com.sollario.livesdk.ui.cards

import android.util.TypedValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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

@Composable
fun LongArticleCard(
    data: ArticleCardData?,
    wasClicked: (() -> Unit),
    audioClicked: ((data: ArticleCardData) -> Unit),
    sharedClicked: ((data: ArticleCardData) -> Unit),
    bookmarkClicked: ((ArticleCardData, callback: (() -> Unit)) -> Unit)
) {
    // When data is null the card is still drawn and still clickable, but its column stays empty.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { wasClicked() },
        shape = RectangleShape,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background
        )
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            if(data != null)
            {
                // The == true comparison means a missing cardInfo or a null flag hides the banner,
                // which is the opposite default to the icon flags in the footer.
                val showBanner = data.cardInfo?.showSectionName == true
                if(showBanner)
                {
                    // Locale.ROOT keeps the uppercasing the same on every device locale. A null
                    // category gives an empty Text that still takes its vertical padding.
                    val sectionName = data.category?.uppercase(Locale.ROOT) ?: ""
                    Text(text =  sectionName,
                        style = MaterialTheme.typography.bodyMedium,
                        fontSize = 12.sp,
                        color = LocalCustomColorPalette.current.textColor,
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .padding(top = 16.dp, bottom = 10.dp),
                        fontStyle = FontUtils.convertStyleToFontStyle(data.sectionNameStyle),
                        fontWeight = FontUtils.convertStyleToFontWeight(data.sectionNameStyle)
                    )
                }

                Row (modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,

                ){
                    val showHeadline = data.cardInfo?.showHeadline == true
                    if(showHeadline)
                    {
                        val headline = data.articleHeadline
                        // The 0.6 and 0.4 weights split the row width 60/40 when both headline and
                        // image are shown. If only one is shown, its weight fills the remaining
                        // width by default.
                        Text(
                            text = headline ,
                            modifier = Modifier
                                .weight(0.6f)
                                .padding(start = 16.dp, end = 4.dp),
                            style = MaterialTheme.typography.headlineMedium,
                            fontSize = 16.sp,
                            lineHeight = 23.sp,
                            fontStyle = FontUtils.convertStyleToFontStyle(data.headlineStyle),
                            fontWeight = FontUtils.convertStyleToFontWeight(data.headlineStyle)
                        )
                    }

                    val showImage = data.cardInfo?.showImage == true
                    if(showImage)
                    {
                        // A null URL becomes an empty string, so DisplayImageFromUrl always
                        // receives a non-null value.
                        val mainImage = data.imageURL?.ifEmpty { "" } ?: ""
                        // Reads the dimension resource as a raw float through TypedValue,
                        // resolving references, so it can serve as the width-to-height ratio for
                        // aspectRatio. For example, a ratio of 1.5 on a 150dp-wide image gives a
                        // height of 100dp.
                        val value = TypedValue()
                        LocalContext.current.resources.getValue(R.dimen.liveSdk_cards_imageRatio_165, value, true)
                        DisplayImageFromUrl(imageUrl =  mainImage, modifier = Modifier
                            .aspectRatio(value.float)
                            .weight(0.4f)
                            .padding(end=16.dp), isSmall = false)
                    }
                }

                //Bottom of the card
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ){
                    // SpaceBetween pins this time text to the left and the action icons to the
                    // right, aligned on their bottoms.
                    Text(
                        text = getTimeAgo(data.publishedDate),
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Normal, fontSize = 13.sp, letterSpacing = 0.sp, lineHeight = 19.sp),
                        color = LocalCustomColorPalette.current.secondaryTextColor,
                    )
                    // If cardInfo is missing, both the bookmark and share icons are shown.
                    val showBookmark = data.cardInfo?.showBookmarkIcon ?: true
                    val showShare = data.cardInfo?.showShareIcon ?: true
                    // wasClicked is reused here, so ArticleActions can trigger the same handler as
                    // a tap on the card. The bookmark handler's type takes a second,
                    // completion-style lambda along with the article.
                    ArticleActions(data, showBookmark, showShare, wasClicked, sharedClicked, audioClicked, bookmarkClicked)
                }
            }
        }
    }
}
