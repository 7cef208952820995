/*
 * Play action for an audio queue row: it resumes playback through the helper and marks the panel's
 * shared playing state.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem

/** A queue row's play action: playback resumes and the panel shows it playing. */
internal class ItemPlayAction(
    private val queue: SnapshotStateList<IAudioItem>,
    private val sdkAudioHelper: SDKAudioHelper,
    private val viewModel: AudioSheetsViewModel,
    private val mediaPlayerPlaying: MutableState<Boolean?>
) : () -> Unit {
    override fun invoke() {
        sdkAudioHelper.play()
        // The panel reads this shared state, so it is set right after play() to show the item as
        // playing.
        mediaPlayerPlaying.value = true
    }
}
