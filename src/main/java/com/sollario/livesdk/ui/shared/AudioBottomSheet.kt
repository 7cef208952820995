/*
 * Shows a swipe-dismissable audio banner at the bottom of the screen while the view model's banner
 * state is AudioBannerPlaying. AudioSheets watches that state and composes AudioBottomBanner only
 * in that case. The banner seeds its playing flag, progress and title from the audio helper. A
 * once-per-second ticker then hands those holders to collectAudioTicker, and AudioBottomBannerItem
 * reads them. A leftward swipe stops and resets playback and sets the state to Disabled, which
 * removes the banner.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.media.SDKAudioHelperImpl
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

@Composable
 fun AudioSheets(
    viewModel: AudioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper,
    showView: Boolean,
    padding: PaddingValues,
    isShowing: (Boolean) -> Unit
) {
    // Disabled is the initial value until the LiveData emits, so nothing is drawn before the first
    // emission.
    val audioBannerState = viewModel.audioBannerState.observeAsState(AudioBannerStates.Disabled)
    if(audioBannerState.value == AudioBannerStates.AudioBannerPlaying)
        AudioBottomBanner(viewModel,sdkAudioHelper, audioBannerState.value, padding, isShowing)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AudioBottomBanner(
    viewModel: AudioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper,
    audioBannerState: AudioBannerStates,
    padding: PaddingValues,
    isShowing: (Boolean) -> Unit
) {
    val showView = audioBannerState == AudioBannerStates.AudioBannerPlaying

    val scope = rememberCoroutineScope()
    val playTitle = remember { mutableStateOf("") }
    // The helper must be an SDKAudioHelperImpl, because this cast throws for any other
    // implementation.
    val audioCompleted = (sdkAudioHelper as SDKAudioHelperImpl)._audiCompleted.observeAsState(false)
    // These holders are seeded once from the helper's current values and kept across
    // recompositions; afterwards only the ticker collection changes them.
    val mediaPlaying = remember { mutableStateOf(sdkAudioHelper.isAudioPlaying.value ?: false) }
    val progress = remember { mutableFloatStateOf(sdkAudioHelper.getAudioController()?.currentPosition?.toFloat() ?: 0f) }
    val title = remember { mutableStateOf(sdkAudioHelper.getCurrentItem()?.title ?: "") }


    // Returning false for every value keeps the box from settling in a dismissed position. An
    // end-to-start swipe stops playback, clears the controller queue, resets the controller and
    // the helper, reports the banner hidden and sets Disabled, so AudioSheets stops composing this
    // banner.
    val state = rememberSwipeToDismissBoxState(confirmValueChange = { dismiss ->
        if (dismiss == SwipeToDismissBoxValue.EndToStart) {
            sdkAudioHelper.pause()
            sdkAudioHelper.getAudioController()?.queue?.clear()
            sdkAudioHelper.getAudioController()?.reset()
            sdkAudioHelper.reset()

            mediaPlaying.value = false
            isShowing(false)
            viewModel.setAudioBannerState(AudioBannerStates.Disabled)
            return@rememberSwipeToDismissBoxState false
        } else
            return@rememberSwipeToDismissBoxState false
    })

    val colorTint = MaterialTheme.colorScheme.primary

    // The coroutine scope is stable for this composition, so the effect starts one ticker loop
    // each time the banner enters composition.
    LaunchedEffect(scope) {
        scope.launch(Dispatchers.Main) {
            // Ticks once per second to refresh the playback state
            val aTicker = ticker(1000L, 1000L)
            try {
                collectAudioTicker(
                    aTicker,
                    sdkAudioHelper,
                    isShowing,
                    viewModel,
                    progress,
                    title,
                    mediaPlaying
                )
            } finally {
                // The ticker channel is cancelled whether collection returns or the coroutine is
                // cancelled when the banner leaves composition.
                aTicker.cancel()
            }
        }
    }

    AnimatedVisibility(
        visible = showView,
        enter = slideInVertically { it / 2 },
        exit = slideOutVertically { it / 2 }
    ) {
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Only leftward swipes are enabled, matching the single case handled in
            // confirmValueChange.
            SwipeToDismissBox(
                state = state,
                backgroundContent = {},
                enableDismissFromStartToEnd = false,
                enableDismissFromEndToStart = true,
            ) {
                // The state holders are passed as they are, so the item recomposes as the ticker
                // updates them.
                AudioBottomBannerItem(
                    viewModel,
                    sdkAudioHelper,
                    progress,
                    colorTint,
                    audioCompleted,
                    title,
                    mediaPlaying,
                )
            }
        }
    }

}
