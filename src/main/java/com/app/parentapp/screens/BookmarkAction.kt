/*
 * Turns bookMarkVideo into a card callback: context, snackbar host, scope and view model are bound
 * once, and callers later pass only the card and a cancel callback.
 */
package com.app.parentapp.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.viewmodels.PlayScreenViewModel
import kotlinx.coroutines.CoroutineScope

internal fun bookmarkAction(
    context: Context,
    snackbarHostState: SnackbarHostState?,
    coroutineScope: CoroutineScope,
    viewModel: PlayScreenViewModel
): (ArticleCardData, () -> Unit) -> Unit {
    // Each call forwards the bound values, the card and the cancel callback to bookMarkVideo, and
    // passes a null snackbar host through as it is.
    return { card, cancelBookmarkAction ->
        bookMarkVideo(
            context,
            card,
            snackbarHostState,
            coroutineScope,
            viewModel,
            cancelBookmarkAction
        )
    }
}
