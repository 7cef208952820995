/*
 * Toggles playback: pauses when the helper's controller reports playing, otherwise starts
 * playback.
 */
package com.sollario.livesdk.ui.audio

import com.sollario.livesdk.media.SDKAudioHelper

internal class PlayPauseAction(
    private val sdkAudioHelper: SDKAudioHelper
) : () -> Unit {
    override fun invoke() {
        val controller = sdkAudioHelper.getAudioController()
        // A null controller counts as not playing, so play() runs.
        if (controller?.isPlaying == true) {
            sdkAudioHelper.pause()
        } else {
            sdkAudioHelper.play()
        }
    }
}
