package com.sollario.livesdk.screens.livescreen

import android.content.Context

import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for topic selector update events.
 *
 * Reloads the sections from the config when topics are updated.
 *
 * @property viewModel ViewModel to update sections
 * @property context Android context
 * @property isTablet Device type flag
 */
class TopicSelectorUpdateCollector(
    private val viewModel: LiveScreenViewModel,
    private val context: Context,
    private val isTablet: Boolean,
) : FlowCollector<TopicSelectorUpdateEvent> {
    override suspend fun emit(event: TopicSelectorUpdateEvent) {
        // Only the exact, case-sensitive "UPDATED" action reloads sections. Any other action
        // string is ignored, so no reload happens for it.
        if (event.action == "UPDATED") {
            viewModel.getSectionsFromConfig(context, isTablet)
        }
    }
}
