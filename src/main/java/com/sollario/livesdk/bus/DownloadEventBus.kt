package com.sollario.livesdk.bus

import com.sollario.livesdk.bus.event.DownloadInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Progress of file downloads (podcast episodes), posted by the download manager for the screens that show it. */
object DownloadEventBus {
    private val events = MutableSharedFlow<DownloadInfo>(extraBufferCapacity = 16)

    fun downloadUpdateEvents(): Flow<DownloadInfo> = events.asSharedFlow()

    fun sendDownloadUpdateEvent(event: DownloadInfo) {
        events.tryEmit(event)
    }
}
