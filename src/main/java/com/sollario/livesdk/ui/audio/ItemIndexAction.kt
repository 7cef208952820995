package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

/** A queued row's remove action: the item at [index] leaves the helper's queue and the list is rebuilt from it. */
internal class ItemIndexAction(
    private val sdkAudioHelper: SDKAudioHelper,
    private val index: Int,
    private val queue: SnapshotStateList<IAudioItem>
) : () -> Unit {
    override fun invoke() {
        sdkAudioHelper.removeItemFromQueue(queue[index])
        queue.clear()
        queue.addAll(sdkAudioHelper.getQueue())
    }
}
