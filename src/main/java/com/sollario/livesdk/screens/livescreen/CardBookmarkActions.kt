/*
 * Bookmarking toggles for article and video cards go through the view model first, then a
 * coroutine shows a translated snackbar with an Undo action. Tapping Undo calls the caller's
 * callback and then toggles the same card again with the same type string.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import kotlinx.coroutines.launch

// Toggles the bookmark, then shows a snackbar; if its action is performed the toggle is reverted.
fun bookmarkArticle(
    card: ArticleCardData,
    snackbarHostState: SnackbarHostState?,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    viewModel: LiveScreenViewModel,
    cancelBookmarkAction: () -> Unit
) {
    viewModel.changeArticleBookmarkStatus(card, "ARTICLE")
    coroutineScope.launch {
        // isBookmarked is read inside the coroutine, after the toggle call, so the message follows
        // the value the card holds at that point.
        val message = if (card.isBookmarked)
            TranslateString.getTranslation("articleBookmarked")
        else
            TranslateString.getTranslation("deletingArticleBookmark")

        // A null translation or a null host leaves result null, so nothing gets reverted.
        // showSnackbar suspends until the snackbar is dismissed or its action is tapped.
        val result = message?.let { snackbarHostState?.showSnackbar(it, actionLabel = "Undo") }

        if (result == SnackbarResult.ActionPerformed) {
            cancelBookmarkAction()
            viewModel.changeArticleBookmarkStatus(card, "ARTICLE")
        }
    }
}

/**
 * Same flow as bookmarkArticle with type "VIDEO". It shares the removal message key with articles.
 */
fun bookMarkVideo(
    card: ArticleCardData,
    snackbarHostState: SnackbarHostState?,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    viewModel: LiveScreenViewModel,
    cancelBookmarkAction: () -> Unit
) {
    viewModel.changeArticleBookmarkStatus(card, "VIDEO")

    coroutineScope.launch {
        val message = if (card.isBookmarked)
            TranslateString.getTranslation("Bookmarking Video")
        else
            TranslateString.getTranslation("deletingArticleBookmark")

        val result = message?.let { snackbarHostState?.showSnackbar(it, actionLabel = "Undo") }

        if (result == SnackbarResult.ActionPerformed) {
            cancelBookmarkAction()
            viewModel.changeArticleBookmarkStatus(card, "VIDEO")
        }
    }
}
