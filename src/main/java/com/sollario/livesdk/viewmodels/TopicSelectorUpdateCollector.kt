/*
 * A single shared collector for topic-selector update events that writes a verbose log entry only
 * when the action is "UPDATED".
 */
package com.sollario.livesdk.viewmodels

import android.util.Log

import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent

import kotlinx.coroutines.flow.FlowCollector

object TopicSelectorUpdateCollector : FlowCollector<TopicSelectorUpdateEvent> {
    override suspend fun emit(value: TopicSelectorUpdateEvent) {
        val action: String? = value.action
        // A null or other action fails this check and is ignored.
        if (action == "UPDATED") {
            Log.v("UPDATED VIEW", "UPDATED")
        }
    }

}
