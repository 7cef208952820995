package com.sollario.livesdk.screens.searchscreen

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

import com.sollario.livesdk.viewmodels.SearchData
import com.sollario.livesdk.viewmodels.SearchScreenViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Displays a row of articles in a [LazyItemScope].
 * @param context The [Context] used to access resources.
 * @param resultPairs The list of search results to display.
 * @param viewModel The [SearchScreenViewModel] used to retrieve data.
 * @param snackbarHostState The [SnackbarHostState] used to display snackbars.
 * @param coroutineScope The [CoroutineScope] used to launch coroutines.
 */
internal class ArticleItemContent(
    private val context: Context,
    private val resultPairs: List<List<SearchData>>,
    private val viewModel: SearchScreenViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val coroutineScope: CoroutineScope
) {

    /**
     * Displays a row of articles in a [LazyItemScope].
     * @param lazyItemScope The [LazyItemScope] of the item.
     * @param index The index of the row to display.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // with makes the item scope the receiver, so DisplayArticleRow can use LazyItemScope
        // members.
        with(lazyItemScope) {
            // index is a row index into resultPairs, where each inner list holds the articles for
            // one row. The rows are only as current as the list passed at construction.
            DisplayArticleRow(
                index = index,
                context = context,
                resultPairs = resultPairs,
                viewModel = viewModel,
                snackbarHostState = snackbarHostState,
                coroutineScope = coroutineScope
            )
        }
    }
}
