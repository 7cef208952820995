package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.data.model.ArticleCardData

/**
 * One card of a feed as the screens draw it: its card type (from the article's card info), its
 * section and category, and the articles it shows (a double card holds two).
 */
data class CardsToRender(
    val feedGuid: String,
    val sectionName: String,
    val cardType: String,
    val category: String,
    val articleCards: ArrayList<ArticleCardData>
)
