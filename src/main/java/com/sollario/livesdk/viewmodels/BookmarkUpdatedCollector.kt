/*
 * On a "BOOKMARK_UPDATED" event, sets the bookmark flag on each card in the current feed's cached
 * pages whose article id matches. The cards are changed in place, then a new map copy is assigned
 * to the live data so observers see a fresh value.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.bus.event.ActionEvent

import kotlinx.coroutines.flow.FlowCollector

class BookmarkUpdatedCollector(private val viewModel:LiveScreenViewModel) :
    FlowCollector<ActionEvent> {
    override suspend fun emit(value: ActionEvent) {
        //1. get cards
        //2. update is bookmarked
        //3. update state
        if(value.event == "BOOKMARK_UPDATED"){
            // Safe casts turn a missing or wrongly typed value into null, and a null articleId
            // matches only cards whose id is also null.
            val articleId = value.params["articleId"] as? String
            val isBookmarked = value.params["addbookmark"] as? Boolean
            val highlightedCards = viewModel._mPageCacheLiveData.value?.get(viewModel.currentFeedGuid)
            if(highlightedCards!=null) {
                for (cardsToRender in highlightedCards) {
                    for (card in cardsToRender.articleCards) {
                        if (card.articleId == articleId) {
                            // A missing flag counts as not bookmarked.
                            card.isBookmarked = isBookmarked ?: false
                        }
                    }
                }
            }
            // With no cached map the copy is null, and null is what gets assigned below.
            val highlightedArticlesCopy = viewModel._mPageCacheLiveData.value?.toMutableMap()
            if (highlightedCards != null) {
                // A null currentFeedGuid skips the put, but the copy still holds the same list,
                // already changed in place.
                viewModel.currentFeedGuid?.let { highlightedArticlesCopy?.put(it, highlightedCards) }
            }
            viewModel._mPageCacheLiveData.value = highlightedArticlesCopy
        }

    }
}
