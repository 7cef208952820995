/*
 * Skips ahead one step through the helper, then refreshes the on-screen queue.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class SkipAndRequeueAction(
    private val sdkAudioHelper: SDKAudioHelper,
    private val queue: SnapshotStateList<IAudioItem>
) : () -> Unit {
    override fun invoke() {
        sdkAudioHelper.skip(1)
        // The list is cleared and refilled so it matches the helper's queue as skip left it.
        queue.clear()
        queue.addAll(sdkAudioHelper.getQueue())
    }
}
