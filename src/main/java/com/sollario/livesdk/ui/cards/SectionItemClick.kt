package com.sollario.livesdk.ui.cards

import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.viewmodels.CardsToRender
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/** Opens the article of an entry of a section row, at its place in the row. */
internal fun sectionItemClick(viewModel: LiveScreenViewModel, item: ArticleCardData, render: CardsToRender, index: Int) {
    val card = render.articleCards[0]
    viewModel.selectArticle(card.getUniqueId(), " ", card.articleFeedGuid, index, card.sectionName, card.category, card)
}
