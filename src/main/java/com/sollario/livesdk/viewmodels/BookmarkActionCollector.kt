/*
 * Collects action events and, for "BOOKMARK" events only, passes the event's "ARTICLEID" parameter
 * to the view model's bookmark update.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.bus.event.ActionEvent

import kotlinx.coroutines.flow.FlowCollector

class BookmarkActionCollector(private val viewModel:LiveScreenViewModel) :
    FlowCollector<ActionEvent> {
        override suspend fun emit(value: ActionEvent) {
        if(value.event == "BOOKMARK"){
            // A missing or non-String value makes this cast throw.
            val article = value.params["ARTICLEID"] as String
            viewModel.updateItemBookmark(article)
        }
    }
}
