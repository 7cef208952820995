package com.app.parentapp.bus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Carries the app shell's updates (the route just shown) to the activity. */
object AppEventBus {
    private val events = MutableSharedFlow<AppUpdateEvent>(extraBufferCapacity = 64)

    fun actionUpdateEvent(): Flow<AppUpdateEvent> = events.asSharedFlow()

    fun sendActionEvent(event: AppUpdateEvent) {
        events.tryEmit(event)
    }
}
