/*
 * Builds a click handler that pauses or resumes audio, then copies the helper's reported playing
 * state into the shared flag.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.runtime.MutableState
import com.sollario.livesdk.media.SDKAudioHelper

internal fun audioBannerPlaybackToggle(
    sdkAudioHelper: SDKAudioHelper,
    mediaPlayerPlaying: MutableState<Boolean>,
): () -> Unit {
    return {
        if (mediaPlayerPlaying.value)
            sdkAudioHelper.pause()
        else
            sdkAudioHelper.play()
        // A null playing state from the helper counts as stopped.
        mediaPlayerPlaying.value =
            (sdkAudioHelper.isAudioPlaying().value as Boolean?) ?: false
    }
}
