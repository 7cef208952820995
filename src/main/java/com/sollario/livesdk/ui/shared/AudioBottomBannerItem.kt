/*
 * Draws the audio banner's body from state the caller owns: a slider for the current item's
 * progress, a one-line title and a play/pause icon. A tap on the banner asks the view model for
 * the AudioBannerDetails state, while the icon's click handler comes from
 * audioBannerPlaybackToggle, built on the helper and the playing state. Reads of progress, title,
 * mediaPlaying and audioCompleted make the banner recompose when they change.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel

/**
 * The audio banner's body: progress of the current item, its title and a play/pause button; a tap on
 * the banner opens the queue.
 */
@Composable
fun AudioBottomBannerItem(
    viewModel: AudioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper,
    progress: MutableFloatState,
    colorTint: Color,
    audioCompleted: State<Boolean>,
    title: MutableState<String>,
    mediaPlaying: MutableState<Boolean>,
) {
    // The slider's duration comes from the helper's audio controller, or -1 when there is no
    // controller or no duration; the column's click covers the slider and title, while the icon's
    // own clickable handles taps on the icon.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .clickable { viewModel.setAudioBannerState(AudioBannerStates.AudioBannerDetails) }
    ) {
        // An episode's position is in milliseconds and its duration in seconds, so the bar counts
        // seconds as the queue's does; a text-to-speech item counts paragraphs in both.
        AudioBottomBannerSlider(
            if (sdkAudioHelper.getCurrentItem() is AudioItem) progress.floatValue / 1000 else progress.floatValue,
            colorTint,
            sdkAudioHelper.getAudioController()?.currentDuration?.toFloat() ?: -1f
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title the width left after the icon, so a long title is cut to
            // one line with an ellipsis instead of pushing the icon off.
            Text(
                text = title.value,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
            // A finished item shows the play icon even if mediaPlaying is still true, e.g.
            // mediaPlaying true and audioCompleted true gives playing false.
            val playing = mediaPlaying.value && !audioCompleted.value
            Icon(
                painter = painterResource(if (playing) R.drawable.pause else R.drawable.play),
                contentDescription = if (playing) "Pause" else "Play",
                tint = colorTint,
                modifier = Modifier
                    .size(32.dp)
                    .clickable(onClick = audioBannerPlaybackToggle(sdkAudioHelper, mediaPlaying))
            )
        }
    }
}
