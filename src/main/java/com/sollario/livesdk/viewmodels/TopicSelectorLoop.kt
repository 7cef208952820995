/*
 * Collects the bus's topic-selector update events into the shared collector, suspending until the
 * flow ends.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.bus.TopicSelectorEventBus

class TopicSelectorLoop {

    suspend fun run() {
        TopicSelectorEventBus.topicSelectorUpdateEvents()
            .collect(TopicSelectorUpdateCollector)
    }

}
