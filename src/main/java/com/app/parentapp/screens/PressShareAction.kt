package com.app.parentapp.screens

import android.content.Context
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.screens.play.MediaItems
import com.sollario.livesdk.viewmodels.PlayScreenViewModel

/**
 * Every card must implement Shareable, or the cast throws ClassCastException; sharing is always
 * tagged as video.
 */
internal fun videoItemAction(
    viewModel: PlayScreenViewModel,
    context: Context,
    card: ArticleCardData
) {
    viewModel.pressedShare(card as Shareable, context, MediaItems.VIDEO)
}
