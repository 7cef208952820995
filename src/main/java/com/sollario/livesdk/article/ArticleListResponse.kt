package com.sollario.livesdk.article

/** One fetched feed: its articles in feed order. */
data class ArticleListResponse(
    val articles: List<ArticlesItem?>? = null
)
