/*
 * Builds a share callback, bound to a view model and context, that reports a share press for a
 * card as a video item.
 */
package com.app.parentapp.screens

import android.content.Context
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.screens.play.MediaItems
import com.sollario.livesdk.viewmodels.PlayScreenViewModel

/**
 * Each card passed in must implement Shareable; any other card type fails the cast.
 */
internal fun pressShareAction(
    viewModel: PlayScreenViewModel,
    context: Context
): (ArticleCardData) -> Unit = { card ->
    viewModel.pressedShare(card as Shareable, context, MediaItems.VIDEO)
}
