/*
 * Acts as a no-argument callback that posts a TOPIC_SELECTOR action event on ActionEventBus.
 */
package com.sollario.livesdk.screens.livescreen

import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent

object TopicSelectorAction : () -> Unit {
    override fun invoke() {
        ActionEventBus.sendActionEvent(ActionEvent("TOPIC_SELECTOR"))
    }
}
