/*
 * Forwards each single-article navigation event from a ScreenEvents flow to the callback as
 * article id, JSON and an empty string; every other event is ignored.
 */
package com.sollario.livesdk.screens.searchscreen

import com.sollario.livesdk.presentation.ScreenEvents

import kotlinx.coroutines.flow.FlowCollector

class SearchScreenEventCollector(private val selectedItem: (String, String, String) -> Unit) : FlowCollector<ScreenEvents> {
    override suspend fun emit(value: ScreenEvents) {
        when (value) {
            is ScreenEvents.NavigateToSingleArticle -> {
                selectedItem(value.articleId, value.json, "")
            }
            else -> {

            }
        }
    }
}
