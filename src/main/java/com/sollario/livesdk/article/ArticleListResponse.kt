package com.sollario.livesdk.article

/**
 * A feed as the feeds server gives it: its articles in order.
 */
data class ArticleListResponse(
    val articles: List<ArticlesItem?>? = null
)
