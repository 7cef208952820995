/*
 * Renders a full-width video article card. The video sits at the top, and the category, headline,
 * relative publish time and action icons sit below it. The outer Box measures its own size and
 * hands it to VideoView. YouTube URLs and cards with no video id go to VideoWebview instead, which
 * does not use the measured size. All action callbacks are passed untouched to ArticleActions.
 * This composable only decides whether the bookmark and share icons are shown.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.screens.play.VideoWebview
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.FontUtils
import com.sollario.livesdk.util.getTimeAgo
import com.sollario.livesdk.viewmodels.AbstractViewModel

@Composable
fun LargeVideoCard(
    cardData: ArticleCardData,
    viewModel: AbstractViewModel,
    wasClicked: () -> Unit,
    audioClicked: (cardData: ArticleCardData) -> Unit,
    sharedClicked: (cardData: ArticleCardData) -> Unit,
    bookmarkClicked: (cardData: ArticleCardData, didBookmark: () -> Unit) -> Unit
) {
    var isBookmarked by remember { mutableStateOf(false) }
    // Starts at IntSize.Zero, so the first composition gives VideoView a zero size. The real size
    // only arrives after the first layout pass, and the state write then triggers a recomposition.
    var videoSize by remember { mutableStateOf(IntSize.Zero) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RectangleShape,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background
        )
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged {
                        // Every measured size change writes this state, which recomposes the card
                        // and passes the new size down to VideoView.
                        videoSize = it
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // YouTube links and cards without a video id are played in a web view
                    if((cardData.videoURL?.contains("www.youtube.com") == true) || cardData.videoId.isNullOrEmpty())
                        // A null videoURL reaches the web view as an empty string. The trailing
                        // null is passed positionally as VideoWebview's fourth argument.
                        VideoWebview(isPremium = false, url = cardData.videoURL ?: "", modifier = Modifier.fillMaxWidth().clip(RectangleShape), null)
                    else
                        VideoView(
                            cardData = cardData,
                            viewModel = viewModel,
                            videoSize,
                        )
                }
            }
            Spacer(modifier = Modifier.size(8.dp))
            // A null category stays null and renders as an empty title, with no fallback. Only an
            // empty category falls back to the section name. For example, category "" with
            // sectionName "Sport" shows "SPORT", while category null shows nothing.
            var cardTitle = cardData.category?.uppercase()
            if(cardTitle != null && cardTitle.isEmpty()){
                cardTitle = cardData.sectionName.uppercase()
            }
            Column (modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)) {
                // Font style and weight come from sectionNameStyle whether the text came from
                // category or from sectionName.
                Text(
                    text = cardTitle ?: "",
                    color = LocalCustomColorPalette.current.textColor,
                    fontSize = 12.sp,
                    fontStyle = FontUtils.convertStyleToFontStyle(cardData.sectionNameStyle),
                    fontWeight = FontUtils.convertStyleToFontWeight(cardData.sectionNameStyle),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(modifier = Modifier.size(8.dp))
                // The headline uses its own headlineStyle. The explicit 16.sp size and the colour
                // override the matching values in the headlineLarge typography style.
                Text(
                    text = cardData.articleHeadline,
                    color = LocalCustomColorPalette.current.textColor,
                    fontSize = 16.sp,
                    fontStyle = FontUtils.convertStyleToFontStyle(cardData.headlineStyle),
                    fontWeight = FontUtils.convertStyleToFontWeight(cardData.headlineStyle),
                    style = MaterialTheme.typography.headlineLarge,
                )
                // Together with the following 16dp spacer, this leaves a 24dp gap between the
                // headline and the date row.
                Spacer(modifier = Modifier.height(8.dp))
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .padding(horizontal = 0.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Computed inline, so getTimeAgo runs again on every recomposition of this
                    // row. The shown time only advances when something else causes a
                    // recomposition.
                    val formattedDate: String = getTimeAgo(cardData.publishedDate)
                    // SpaceBetween pushes this date text to the start and the action icons to the
                    // end. Bottom alignment lines up their baselines when the icons are taller.
                    Text(
                        text = formattedDate,
                        color = LocalCustomColorPalette.current.secondaryTextColor,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Normal,
                            fontSize = 13.sp,
                            letterSpacing = 0.sp,
                            lineHeight = 19.sp
                        )
                    )
                    // If cardInfo is null or a flag is null, the icon is shown. Only an explicit
                    // false hides the bookmark or share icon.
                    val showBookmarkActionIcon = cardData.cardInfo?.showBookmarkIcon ?: true
                    val showShareActionIcon = cardData.cardInfo?.showShareIcon ?: true
                    // The bookmark visibility flag is passed as showBooking. The bookmark callback
                    // is forwarded with its didBookmark continuation, so whatever calls it decides
                    // when to confirm.
                    ArticleActions(
                        cardData = cardData,
                        showBooking = showBookmarkActionIcon,
                        showShare = showShareActionIcon,
                        wasClicked = wasClicked,
                        sharedClicked = sharedClicked,
                        audioClicked = audioClicked,
                        bookmarkClicked = bookmarkClicked
                    )
                }
            }
        }
    }
}
