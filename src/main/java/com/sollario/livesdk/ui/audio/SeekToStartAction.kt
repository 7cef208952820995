/*
 * Rewinds the audio for the given item back to its start.
 */
package com.sollario.livesdk.ui.audio

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class SeekToStartAction(
    private val sdkAudioHelper: SDKAudioHelper,
    private val currentItem: IAudioItem?
) : () -> Unit {
    override fun invoke() {
        val controller = sdkAudioHelper.getAudioController(currentItem)
        // With no controller returned, the ?. call skips seeking and nothing happens.
        controller?.seekTo(0)
    }
}
