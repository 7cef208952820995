package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.data.model.ArticleCardData

/** A feed section of the live screen's section filter: its card type and its cards. */
data class FeedSection(
    val type: String,
    val articles: List<ArticleCardData>
)
