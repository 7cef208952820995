/*
 * Renders a vertically scrolling list of video entries, one per CardsToRender group that has at
 * least one article card, using only the first card of each group. Each entry shows an embedded
 * video player, an optional section label, the headline, a relative publish time and action icons.
 * The current configuration picks the layout: wide screens get fixed horizontal padding, while
 * narrower ones measure their column width into state that the video URL is built from. The audio,
 * share and bookmark callbacks pass straight through to ArticleActions.
 */
package com.sollario.livesdk.screens.play

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.ArticleActions
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.getTimeAgo
import com.sollario.livesdk.viewmodels.CardsToRender
import com.sollario.livesdk.viewmodels.PlayScreenViewModel

@Composable
fun VideoList(
    viewModel: PlayScreenViewModel,
    navHostController: NavHostController,
    cardsToRender: List<CardsToRender>,
    audioClicked: (ArticleCardData) -> Unit,
    sharedClicked: (ArticleCardData) -> Unit,
    bookmarkClicked: (ArticleCardData, () -> Unit) -> Unit
) {
    // One width state is shared by every list item because it is remembered at the VideoList
    // level. It starts at 0, so the first video URL is built for width 0f. Later onSizeChanged
    // writes cause readers to recompose with the measured width.
    val width = remember { mutableStateOf(0) }
    val configuration = LocalConfiguration.current
    // Landscape always gets 220dp whatever the width. In portrait, a 700dp screen gets 64dp and a
    // 600dp screen gets 0dp.
    val edgeSpacing = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        220.dp
    } else {
        // Check if the screen width is more than 640dp
        if (configuration.screenWidthDp > 640) {
            64.dp
        } else {
            0.dp
        }
    }

    // This check ignores orientation and uses a lower threshold than the padding rule. A 620dp
    // portrait screen therefore takes the tablet modifier with 0dp edge spacing.
    val isTablet = (configuration.screenWidthDp.dp > 600.dp)

    LazyColumn {
        // Items are addressed by index, so the lambda reads the list as it stands in the current
        // composition.
        items(cardsToRender.size) { i: Int ->
            val item = cardsToRender[i]

            // Groups with no article cards emit nothing, which keeps every articleCards[0] below
            // in range.
            if (item.articleCards.size > 0) {

                // The tablet branch never writes width, so getVideoUrl receives the last value
                // written, or 0 if there was none.
                val modifier = if (isTablet) {
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = edgeSpacing)
                } else {
                    // onSizeChanged reports the size in pixels, not dp, so width holds a pixel
                    // count.
                    Modifier
                        .onSizeChanged { newSize ->
                            width.value = newSize.width
                        }
                }

                Column(
                    modifier = modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The video is marked premium exactly when the user lacks VIDEO access, which is
                    // what hasAccess answers true for.
                    val isPremium = viewModel.hasAccess(MediaItems.VIDEO)

                    // The measured pixel width is passed as a Float to getVideoUrl.
                    VideoWebview(
                        isPremium,
                        item.articleCards[0].getVideoUrl(width.value.toFloat()),
                        Modifier
                            .fillMaxWidth()
                            .clip(RectangleShape), navHostController
                    )
                    // An empty sectionName falls back to category, and a null category becomes "".
                    // If both are empty, the check below skips the label entirely.
                    var sectionNameText = item.articleCards[0].sectionName
                    if (sectionNameText.isEmpty())
                        sectionNameText = item.articleCards[0].category ?: ""


                    if (sectionNameText.isNotEmpty()) {
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .padding(top = 20.dp),
                            text = sectionNameText,
                            color = LocalCustomColorPalette.current.textColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            style = MaterialTheme.typography.headlineLarge,
                        )
                    }
                    // Unlike the section label, the headline Text is always emitted, even when the
                    // string is empty.
                    var headlineText = item.articleCards[0].articleHeadline
                    Text(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .padding(top = 20.dp),
                        text = headlineText,
                        color = LocalCustomColorPalette.current.textColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        style = MaterialTheme.typography.headlineLarge,
                    )


                    // The Spacer with weight 2f takes all leftover width, so the time stays at the
                    // start and the actions are pushed to the end.
                    Row(
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxHeight()
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The relative time is recomputed on every recomposition of this item,
                            // not cached.
                            val dateTimeAgo = getTimeAgo(item.articleCards[0].publishedDate)
                            Text(
                                dateTimeAgo,
                                color = LocalCustomColorPalette.current.secondaryTextColor,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Normal,
                                    letterSpacing = 0.sp,
                                    lineHeight = 19.sp
                                )
                            )
                        }
                        Spacer(Modifier.weight(2f))
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // A null cardInfo shows both the bookmark and share icons by default.
                            val showBookmarkIcon =
                                item.articleCards[0].cardInfo?.showBookmarkIcon ?: true
                            val showShareIcon =
                                item.articleCards[0].cardInfo?.showShareIcon ?: true

                            // The arguments are positional, with a no-op lambda fourth and false
                            // last. The share and audio callbacks have the same type, so the order
                            // must match ArticleActions' parameters, because a swap would still
                            // compile.
                            ArticleActions(
                                item.articleCards[0],
                                showBookmarkIcon,
                                showShareIcon,
                                {},
                                sharedClicked,
                                audioClicked,
                                bookmarkClicked,
                                false
                            )
                        }
                    }
                }
            }

        }
    }
}
