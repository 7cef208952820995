package com.sollario.livesdk.screens.livescreen

import android.content.Context

import com.sollario.livesdk.bus.TopicSelectorEventBus
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * Subscribes to topic selector update events.
 *
 * Reloads the sections whenever the topic selection is updated.
 *
 * @param viewModel ViewModel to update
 * @param context Android context
 * @param isTablet Device type flag
 */
internal suspend fun loadSectionsOnStart(
    viewModel: LiveScreenViewModel,
    context: Context,
    isTablet: Boolean,
) {
    // collect suspends until the event flow completes or this coroutine is cancelled. Each call
    // builds a fresh collector bound to the given arguments.
    TopicSelectorEventBus.topicSelectorUpdateEvents().collect(
        TopicSelectorUpdateCollector(
            viewModel = viewModel,
            context = context,
            isTablet = isTablet
        )
    )
}
