package com.sollario.livesdk.screens.searchscreen

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.sollario.livesdk.viewmodels.SearchData
import com.sollario.livesdk.viewmodels.SearchScreenViewModel

/**
 * Tells the user the bookmark change just made on [dataSelected]; Undo flips the card's icon back
 * and changes the bookmark status again.
 */
suspend fun handleBookmarkToggle(
    dataSelected: SearchData,
    bookmarkingText: String,
    unbookmarkingText: String,
    cancelBookmarkAction: () -> Unit,
    viewModel: SearchScreenViewModel,
    snackbarHostState: SnackbarHostState
) {
    val message = if (dataSelected.bookmarkStatus) bookmarkingText else unbookmarkingText
    val result = snackbarHostState.showSnackbar(message = message, actionLabel = "Undo", duration = SnackbarDuration.Short)
    if (result == SnackbarResult.ActionPerformed) {
        cancelBookmarkAction()
        viewModel.changeArticleBookmarkStatus(dataSelected)
    }
}
