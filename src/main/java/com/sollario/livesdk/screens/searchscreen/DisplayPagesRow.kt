/*
 * Renders one row of a two-column search result grid from the pair at resultPairs[index], with
 * each card taking a 0.5 weight of the row and taps on either card going to
 * viewModel.selectEdition. Index must be in range and its pair must hold at least one edition, or
 * the first lookup throws.
 */
package com.sollario.livesdk.screens.searchscreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.network.volley.searchpages.Edition
import com.sollario.livesdk.viewmodels.SearchScreenViewModel

@Composable
fun DisplayPagesRow(
    index: Int,
    context: Context,
    resultPairs: List<List<Edition>>,
    viewModel: SearchScreenViewModel
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        SearchResultPageCard(
            Modifier.weight(0.5f),
            cardData = resultPairs[index][0], viewModel::selectEdition
        )
        // The second card is drawn only when the pair has one, so an odd last pair shows a single
        // card.
        resultPairs[index].getOrNull(1)?.let {
            SearchResultPageCard(
                Modifier.weight(0.5f),
                cardData = resultPairs[index][1], viewModel::selectEdition
            )
        }
    }
    // The Spacer follows the Row in the caller's layout, and padding comes before background, so
    // the 16dp gap stays clear and only a 2dp strip is painted as a divider.
    Spacer(modifier = Modifier.padding(top = 16.dp).fillMaxWidth().height(2.dp)
        .background(Color(0xFFEFEFEF)))
}
