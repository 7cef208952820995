package com.sollario.livesdk.bus

import com.sollario.livesdk.bus.event.ActionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Carries app-wide actions from the SDK's screens to whoever handles them (the app's shell). */
object ActionEventBus {
    private val events = MutableSharedFlow<ActionEvent>(extraBufferCapacity = 64)

    fun actionEvents(): Flow<ActionEvent> = events.asSharedFlow()

    fun sendActionEvent(event: ActionEvent) {
        events.tryEmit(event)
    }
}
