/*
 * Renders one row of the search results grid: up to two article cards taken from the list at
 * position index in resultPairs, followed by a thin divider. Each card's share, audio, bookmark
 * and tap callbacks are wired to the same view model. Bookmark taps update the view model at once,
 * then run the feedback step in the caller's coroutine scope, where the snackbar host is used.
 */
package com.sollario.livesdk.screens.searchscreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.SearchData
import com.sollario.livesdk.viewmodels.SearchScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Requires index to be a valid position in resultPairs and that inner list to have at least one
 * item, because the first card reads element 0 directly; the second element is optional.
 */
@Composable
fun DisplayArticleRow(
    index: Int,
    context: Context,
    resultPairs: List<List<SearchData>>,
    viewModel: SearchScreenViewModel,
    snackbarHostState: SnackbarHostState,
    coroutineScope: CoroutineScope
) {
    // IntrinsicSize.Min height lets both cards share the height the row measures for its content,
    // and the 10 dp spacing sits between the two cards.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // FIRST ITEM
        val bookmrk = TranslateString.getTranslation(stringResource(R.string.ps_bookmarking_article))

        // Both messages are resolved here, in composable scope, because stringResource cannot be
        // called inside the click lambdas. Both cards' bookmark callbacks reuse the same values.
        val unbookmark = TranslateString.getTranslation(stringResource(R.string.ps_removing_bookmarking))

        // Weight 0.5 on each card splits the row width evenly when two cards are present.
        SearchResultArticleCard(
            modifier = Modifier.weight(0.5f),
            cardData = resultPairs[index][0],
            sharedClicked = {
                if (it.headline.isNullOrBlank() || it.shareLink.isNullOrBlank()) {
                } else {
                    // Sharing only proceeds when both the headline and the share link are
                    // non-blank; otherwise the tap does nothing.
                    viewModel.pressedShare(it as Shareable, context)
                }
            },
            audioClicked = {
                viewModel.pressedAudio(it)
            },
            bookmarkClicked = { selectedData, cancelBookmarkAction ->

                viewModel.changeArticleBookmarkStatus(selectedData)
                coroutineScope.launch {
                    // The view model status change is requested before this launch, so the
                    // coroutine only handles the follow-up step. It receives both message texts
                    // and the card's cancel action.
                    handleBookmarkToggle(
                        dataSelected = selectedData,
                        bookmarkingText = bookmrk,
                        unbookmarkingText = unbookmark,
                        cancelBookmarkAction = cancelBookmarkAction,
                        viewModel,
                        snackbarHostState
                    )
                }
            },
            onArticleTapped = { selectedData ->
                viewModel.selectCardData(selectedData)
            }
        )
        // SECOND ITEM
        val pairItem = resultPairs[index].getOrNull(1)
        // getOrNull keeps a pair with only one entry from throwing, so the second card is simply
        // left out.
        if(pairItem != null){
            SearchResultArticleCard(
                modifier = Modifier.weight(0.5f),
                cardData = resultPairs[index][1],
                sharedClicked = {
                    if (it.headline.isNullOrBlank() || it.shareLink.isNullOrBlank()) {
                    } else {
                        viewModel.pressedShare(it as Shareable, context)
                    }
                },
                audioClicked = {
                    viewModel.pressedAudio(it)
                },
                bookmarkClicked = { selectedData, cancelBookmarkAction ->
                    viewModel.changeArticleBookmarkStatus(selectedData)
                    coroutineScope.launch {
                        handleBookmarkToggle(
                            dataSelected = selectedData,
                            bookmarkingText = bookmrk,
                            unbookmarkingText = unbookmark,
                            cancelBookmarkAction = cancelBookmarkAction,
                            viewModel,
                            snackbarHostState
                        )
                    }
                },
                onArticleTapped = { selectedData ->
                    viewModel.selectCardData(selectedData)
                }
            )
        }
    }
    // The divider is placed outside the Row, so it is drawn beneath the whole pair. Its colour
    // comes from the theme's custom palette.
    val colors = LocalCustomColorPalette.current
    Spacer(
        modifier = Modifier
            .padding(top = 16.dp)
            .fillMaxWidth()
            .height(2.dp)
            .background(colors.dividerColor)
    )
}
