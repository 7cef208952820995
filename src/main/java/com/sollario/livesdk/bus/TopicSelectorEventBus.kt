/*
 * Sends topic-selector updates to the collectors active at send time. Nothing is replayed to
 * collectors that start later.
 */
package com.sollario.livesdk.bus

import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Carries topic-selector changes to the screens that list sections. */
object TopicSelectorEventBus {
    private val events = MutableSharedFlow<TopicSelectorUpdateEvent>(extraBufferCapacity = 16)

    fun topicSelectorUpdateEvents(): Flow<TopicSelectorUpdateEvent> = events.asSharedFlow()

    fun sendTopicSelectorUpdateEvent(event: TopicSelectorUpdateEvent) {
        // Never suspends. If 16 events are already waiting on a slow collector, this event is
        // dropped.
        events.tryEmit(event)
    }
}
