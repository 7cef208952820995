/*
 * Holds the search screen's loading flag, error text and article and page results.
 */
package com.sollario.livesdk.screens.searchscreen

import com.sollario.livesdk.network.volley.searchpages.Edition
import com.sollario.livesdk.viewmodels.SearchData

/**
 * The last two fields default from the lists: 3 articles and 2 pages give resultCount 5 and
 * noResultsFound false.
 */
data class SearchScreenState(
    val isLoading: Boolean = false,
    val error: String = "",
    val searchArticleResults: List<SearchData> = emptyList(),
    val searchPageResults: List<Edition> = emptyList(),
    val noResultsFound: Boolean = searchArticleResults.isEmpty() && searchPageResults.isEmpty(),
    val resultCount: Int = searchArticleResults.size + searchPageResults.size
)
