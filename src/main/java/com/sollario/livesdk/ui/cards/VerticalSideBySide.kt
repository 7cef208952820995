/*
 * Renders two article cards side by side in one padded, full-width row, each inside a half-width
 * column that reports its card's data through wasClicked when tapped. Nothing is drawn unless the
 * first card's info is present, and the second card appears only when both its info and data
 * exist. Audio and share presses from either card go straight to the view model, while bookmark
 * presses are handed to bookmarkPressed along with the card's cancel callback.
 */
package com.sollario.livesdk.ui.cards

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

@Composable
fun VerticalSideBySide(
    cardInfo1: CardInfo?,
    cardInfo2: CardInfo?,
    cardData1: ArticleCardData,
    cardData2: ArticleCardData?,
    viewModel: LiveScreenViewModel,
    context: Context,
    sectionName: String?,
    index: Int,
    wasClicked: (itemData: ArticleCardData?) -> Unit,
    audioClicked: (itemData: ArticleCardData?) -> Unit,
    sharedClicked: (itemData: ArticleCardData?) -> Unit,
    bookmarkPressed: (itemData: ArticleCardData, onUnBlocked : (() -> Unit)) -> Unit
) {
    // The row's height comes from its children's minimum intrinsic heights, so its height follows
    // the taller card's content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both columns are only shown when the first card has info
        cardInfo1?.let {
            // First column
            Column(
                modifier = Modifier
                    .weight(0.5f) // First column uses weight of 0.5f
                    .clickable { wasClicked.invoke(cardData1) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The card's own click handler is empty because taps on this card are handled by
                // the enclosing column's clickable; both cards receive the same index.
                DoubleArticleCard(it, cardData1, viewModel, context, sectionName, index, { }, { viewModel.pressedAudio(it) }, { viewModel.pressedShare(it as Shareable, context) }, false, { card, cancelBookmarkAction -> bookmarkPressed(card, cancelBookmarkAction) })
            }
            // Second column
            Column(
                modifier = Modifier
                    .weight(0.5f) // Second column uses weight of 0.5f
                    .clickable { cardData2?.let { wasClicked(it) } },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With no second card, this column stays empty but still takes half the width,
                // because of its weight.
                if (cardInfo2 != null && cardData2 != null) {
                    // Unlike the first card, this one also gets wasClicked as its own click
                    // handler.
                    DoubleArticleCard(cardInfo2, cardData2, viewModel, context, sectionName, index, { wasClicked(cardData2) }, { viewModel.pressedAudio(it) },  { viewModel.pressedShare(it as Shareable, context) }, false, { card, cancelBookmarkAction -> bookmarkPressed(card, cancelBookmarkAction) })
                }
            }
        }
    }
}
