package com.sollario.livesdk.screens.livescreen

import android.util.Log

import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Diagnostic collector for post-update events.
 *
 * Logs UPDATED actions for debugging topic selector state changes.
 */
object UpdatedViewLogger : FlowCollector<TopicSelectorUpdateEvent> {
    override suspend fun emit(event: TopicSelectorUpdateEvent) {
        // Only "UPDATED" actions are logged, at verbose level. The object keeps no state, so one
        // instance can serve any number of collections.
        if (event.action == "UPDATED") {
            Log.v("UPDATED VIEW", "UPDATED")
        }
    }
}
