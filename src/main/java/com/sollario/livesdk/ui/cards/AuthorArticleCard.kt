/*
 * Renders an author article card as three stacked parts. First comes a full-width image whose
 * aspect ratio comes from a dimension resource. Below it, LongAuthorArticleCard routes audio and
 * share taps to the view model and bookmark taps to the caller. A thin divider ends the card.
 * Tapping the image or the card body both run the same article-selection lambda.
 */
package com.sollario.livesdk.ui.cards

import android.content.Context
import android.util.TypedValue

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

@Composable
fun AuthorArticleCard(
    context: Context,
    sectionName:String,
    cardA: ArticleCardData,
    viewModel: LiveScreenViewModel,
    nonArticleCount:Int,
    onBookmarkPressed: (ArticleCardData, () -> Unit) -> Unit
) {
    // The index passed on is itemIndex minus nonArticleCount, with a null itemIndex read as 0. For
    // example, 5 with 2 gives 3, and null with 2 gives -2. A null feed guid becomes an empty
    // string.
    val onArticlePressed = {
        viewModel.selectArticle(cardA.getUniqueId(), "", cardA.articleFeedGuid ?: "", (cardA.itemIndex ?: 0)-nonArticleCount,
            sectionName,
            category = cardA.category,
            articlesItem = cardA)
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        DisplayImageFromUrl(
            cardA.imageURL,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(
                    LocalContext.current.resources.let { res ->
                        val typedValue = TypedValue()
                        // The ratio is read into a TypedValue and then taken from its float field.
                        // Passing true follows resource references to the final value.
                        res.getValue(R.dimen.liveSdk_cards_imageRatio_32, typedValue, true)
                        typedValue.float
                    }
                )
                .clickable { onArticlePressed() }
        )
        // Body taps reuse onArticlePressed, so they select the same article as image taps.
        // Bookmark taps pass the card and its cancel callback on to onBookmarkPressed unchanged.
        LongAuthorArticleCard(data = cardA,
            wasClicked = onArticlePressed,
            audioClicked = { viewModel.pressedAudio(it) },
            sharedClicked = { share ->
                viewModel.pressedShare(share!!, context)
            },
            bookmarkClicked = { card, cancelBookmarkPressed ->
                onBookmarkPressed(card, cancelBookmarkPressed)
            })
        // Horizontal divider
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .height(3.dp) // Divider thickness
                .background(LocalCustomColorPalette.current.dividerColor) // Divider color
        )

    }
}
