/*
 * Handles a drag-and-drop move by reordering the helper's queue, then copying that order into the
 * on-screen list.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class DragDropMoveAction(
    private val sdkAudioHelper: SDKAudioHelper,
    private val queue: SnapshotStateList<IAudioItem>
) : (Int, Int) -> Unit {
    override fun invoke(fromIdx: Int, toIdx: Int) {
        // Index 0 can neither be moved nor be a target, so a drag from 3 to 0 does nothing.
        if (fromIdx != toIdx && toIdx > 0 && fromIdx > 0) {
            val item = sdkAudioHelper.getQueue().removeAt(fromIdx)
            sdkAudioHelper.addItemToQueue(toIdx, item)
            queue.clear()
            queue.addAll(sdkAudioHelper.getQueue())
        }
    }
}
