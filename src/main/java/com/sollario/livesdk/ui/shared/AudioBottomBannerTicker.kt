/*
 * Drives the audio banner from a tick channel: each tick drops a finished text-to-speech item,
 * copies the current title and playback position into Compose state and shows the banner. Once the
 * helper's queue is empty, it resets playback, hides and disables the banner and cancels the
 * ticker, which ends the loop.
 */
package com.sollario.livesdk.ui.shared

import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consume

internal suspend fun collectAudioTicker(
    ticker: ReceiveChannel<Unit>,
    sdkAudioHelper: SDKAudioHelper,
    isShowing: (Boolean) -> Unit,
    viewModel: AudioSheetsViewModel,
    playTimeState: MutableFloatState,
    titleState: MutableState<String>,
    playingState: MutableState<Boolean>,
) {
    ticker.consume {
        for (event in this) {

            val currentItem = sdkAudioHelper.getCurrentItem()
            val currentItemDuration = currentItem?.duration?.toFloat()
            if (currentItem is TTSData) {
                // This reads the position saved on the previous tick, before it is overwritten
                // below, and the item is removed only when that float exactly equals the duration.
                val timerPos = playTimeState.floatValue
                // A finished text-to-speech item is dropped from the queue
                if (timerPos == currentItemDuration) {
                    sdkAudioHelper.queue.removeAt(0)
                }
            }

            val title = sdkAudioHelper.getCurrentItem()?.title
            titleState.value = title.toString()

            // With no audio controller, the position falls back to 0.
            val currentPlayPosition = sdkAudioHelper.getAudioController()?.getCurrentPosition()?.toFloat() ?: 0f
            playTimeState.floatValue = currentPlayPosition

            isShowing(true)

            val timer = playTimeState.floatValue
            Log.v("Timer", "$currentItemDuration $timer")

            if (sdkAudioHelper.queue.isEmpty()) {
                playingState.value = false
                sdkAudioHelper.reset()
                isShowing(false)
                viewModel.setAudioBannerState(AudioBannerStates.Disabled)
                ticker.cancel()
            }
        }
    }
}
