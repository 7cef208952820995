/*
 * Snapshot of an article load: a busy flag, loaded articles and error text.
 */
package com.sollario.livesdk.screens.live

import com.sollario.livesdk.article.ArticlesItem

data class ArticleListState(
    val isLoading: Boolean = false,
    val articles: List<ArticlesItem> = emptyList(),
    val error: String = ""
)
