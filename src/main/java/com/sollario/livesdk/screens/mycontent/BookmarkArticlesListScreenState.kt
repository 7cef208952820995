/*
 * Holds the bookmarked-articles screen state: a loading flag, the articles and an error message.
 */
package com.sollario.livesdk.screens.mycontent

import com.sollario.livesdk.article.ArticlesItem

data class BookmarkArticlesListScreenState(
  val isLoading: Boolean = false,
  val articles: List<ArticlesItem> = emptyList(),
  val error: String = "",
)
