package com.sollario.livesdk.ui.audio

import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach

/**
 * Timer loop for the audio queue sheet: every tick of the supplied channel it
 * reads the current audio controller state, advances the seek-bar [timer], and
 * auto-skips to the next queued item when the reported [timerInMins] limit is
 * reached.
 */
internal class AudioQueueTimerLoop(
    private val ticker: ReceiveChannel<Unit>,
    private val sdkAudioHelper: SDKAudioHelper,
    private val viewModel: AudioSheetsViewModel,
    private var timerInMins: Long,
    private val queue: SnapshotStateList<IAudioItem>,
    private val timer: MutableFloatState,
    private val mediaPlayerPlaying: MutableState<Boolean?>,
) {

    /**
     * Runs the tick loop. Suspends until the backing [ticker] completes.
     */
    suspend fun run() {
        // consumeEach cancels the ticker when the loop ends or throws, so the channel is spent
        // once run returns.
        ticker.consumeEach {
            // The tick carries on after this reset, so a controller that is still playing
            // overwrites the timer below.
            if (sdkAudioHelper.getQueue().isEmpty()) {
                // Reset timer to 0 and hide player
                timer.floatValue = 0f
                viewModel.setAudioBannerState(AudioBannerStates.Disabled)
            }
            val currentTrack = sdkAudioHelper.getAudioController()?.currentItem
            if (sdkAudioHelper.getAudioController()?.isPlaying == true) {
                // The limit is refreshed on every playing tick; with no controller it becomes
                // Long.MAX_VALUE, which no position reaches.
                timerInMins = sdkAudioHelper.getAudioController()?.currentDuration ?: Long.MAX_VALUE
                mediaPlayerPlaying.value = true
                // TTSData positions are used as they are and AudioItem positions are divided by
                // 1000 (5000 becomes 5f); other track types keep the last value.
                timer.floatValue = when (currentTrack) {
                    is TTSData -> {
                        sdkAudioHelper.getAudioController()?.currentPosition?.toFloat() ?: 0F
                    }

                    is AudioItem -> {
                        (sdkAudioHelper.getAudioController()?.currentPosition?.toFloat() ?: 0F) / 1000
                    }

                    else -> timer.floatValue
                }
                Log.v("TIMER", timer.floatValue.toString())
                Log.v("TIMER", timerInMins.toString())
                // A limit of zero or less never triggers the skip.
                if (timer.floatValue >= timerInMins && timerInMins > 0) {
                    //If queue isnt empty get next item
                    if (queue.size > 0) {
                        // The helper's head item leaves the local list before skip(1) advances the
                        // helper.
                        sdkAudioHelper.getQueue().firstOrNull()?.let { queue.remove(it) }
                        timer.floatValue = 0f
                        sdkAudioHelper.skip(1)
                    } else {
                        // Reset timer to 0 and hide player
                        timer.floatValue = 0f
                        viewModel.setAudioBannerState(AudioBannerStates.Disabled)
                    }
                }
            } else {
                mediaPlayerPlaying.value = false
                // Unlike the playing branch, any non-TTS item, null included, is divided by 1000
                // here.
                timer.floatValue = when (currentTrack) {
                    is TTSData -> {
                        sdkAudioHelper.getAudioController()?.currentPosition?.toFloat() ?: 0F
                    }

                    else -> {
                        (sdkAudioHelper.getAudioController()?.currentPosition?.toFloat() ?: 0F) / 1000
                    }
                }

            }
        }
    }
}
