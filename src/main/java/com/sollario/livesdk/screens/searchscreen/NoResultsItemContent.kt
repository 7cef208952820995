package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.sollario.livesdk.viewmodels.SearchScreenViewModel

/**
 * Displays a message indicating that no search results were found.
 * @param viewModel The [SearchScreenViewModel] used to retrieve search results.
 * @param searchQuery The search query to display in the message.
 */
internal class NoResultsItemContent(
    private val viewModel: SearchScreenViewModel,
    private val searchQuery: MutableState<String>
) {
    /**
     * A composable function that displays a message indicating that no search results were found.
     * @param lazyItemScope The [LazyItemScope] of the item.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // Compared with true because the value is nullable; both null and false render nothing.
        if (viewModel.searchResultsEmpty.value == true) {
            // Reads the query's current value, so the message follows later edits.
            SearchNotFoundView(searchText = searchQuery.value)
        }
    }
}
