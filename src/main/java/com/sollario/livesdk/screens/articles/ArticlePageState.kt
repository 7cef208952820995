/*
 * Holds one snapshot of article page loading state; error and HTML default to empty strings.
 */
package com.sollario.livesdk.screens.articles

data class ArticlePageState(
    val isLoading: Boolean = false,
    val error: String = "",
    val articleHtml: String = ""
)
