package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.viewmodels.SearchScreenViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Displays a search icon with click functionality for searching.
 * @param keyboardController The [SoftwareKeyboardController] used to hide the keyboard.
 * @param coroutineScope The [CoroutineScope] used to launch coroutines.
 * @param viewModel The [SearchScreenViewModel] used to search for results.
 * @param searchQuery The search query entered by the user.
 * @param selectedCategory The selected category for the search.
 * @param startDate The start date for the search.
 * @param endDate The end date for the search.
 */
private class SearchIconContent(
    private val keyboardController: SoftwareKeyboardController,
    private val coroutineScope: CoroutineScope,
    private val viewModel: SearchScreenViewModel,
    private val searchQuery: MutableState<String>,
    private val selectedCategory: MutableState<Category>,
    private val startDate: String,
    private val endDate: String
) {
    @Composable
    operator fun invoke() {
        // searchClick runs during composition and its returned lambda becomes the click handler,
        // so it is rebuilt on each recomposition. startDate and endDate are fixed strings taken at
        // construction, while query and category are MutableState, so searchClick can read their
        // current values.
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.clickable(
                onClick = searchClick(
                    keyboardController,
                    coroutineScope,
                    viewModel,
                    searchQuery,
                    selectedCategory,
                    startDate,
                    endDate
                )
            ),
            tint = localCustomColorPalette.current.iconTintColor,
        )
    }
}
