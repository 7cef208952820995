package com.sollario.livesdk.article

import com.google.gson.annotations.JsonAdapter
import com.sollario.livesdk.util.deserialisation.ArticleListDeserializer

/**
 * A feed as the feeds server gives it: its articles in order.
 */
@JsonAdapter(ArticleListDeserializer::class)
data class ArticleListResponse(
    val articles: List<ArticlesItem?>? = null
)
