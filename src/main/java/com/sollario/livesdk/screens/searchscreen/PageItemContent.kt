package com.sollario.livesdk.screens.searchscreen

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.sollario.livesdk.network.volley.searchpages.Edition
import com.sollario.livesdk.viewmodels.SearchScreenViewModel

/**
 * A [PageItemContent] class that represents a lazy list item for displaying a page in a search result list.
 * @param context The [Context] used to access resources.
 * @param resultPairs The list of [Edition] objects representing the search result pairs.
 * @param viewModel The [SearchScreenViewModel] used to retrieve data.
 */
internal class PageItemContent(
    private val context: Context,
    private val resultPairs: List<List<Edition>>,
    private val viewModel: SearchScreenViewModel
) {
    /**
     * Invokes the function to display a row of pages.
     * @param lazyItemScope The [LazyItemScope] of the item.
     * @param index The index of the row to display.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // with makes the item scope the receiver, so DisplayPagesRow can use LazyItemScope
        // members.
        with(lazyItemScope) {
            // index picks one inner list of resultPairs, where each inner list holds the editions
            // for one row.
            DisplayPagesRow(
                index = index,
                context = context,
                resultPairs = resultPairs,
                viewModel = viewModel
            )
        }
    }
}
