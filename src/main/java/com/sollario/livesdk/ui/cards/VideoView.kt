package com.sollario.livesdk.ui.cards

import android.view.View
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.viewmodels.AbstractViewModel

/**
 * The card's Connatix video player at 16:9, made (or reused) by the view model for the card's video
 * id at the measured [size], and given its video on first show.
 */
@Composable
fun VideoView(cardData: ArticleCardData, viewModel: AbstractViewModel, size: IntSize) {
    AndroidView(
        modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
        factory = { context ->
            viewModel.createPlayer(context, cardData, Pair(size.width, size.height)) ?: View(context)
        },
        update = { view ->
            if (view is com.cnx.connatixplayersdk.external.ElementsPlayer) viewModel.updatePlayer(view, cardData) {}
        }
    )
}
