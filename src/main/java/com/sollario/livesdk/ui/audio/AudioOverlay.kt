/*
 * Renders a full-screen audio overlay that slides up from the bottom when the view model's banner
 * state is AudioBannerOverLay. It shows the last audio item's duration and title, with rows to add
 * it to the queue, play it now or open the queue. The view model drives visibility through a
 * LiveData read with observeAsState. The close icon changes that state so the overlay hides
 * itself, and every action is handed to the view model. A dimmed backdrop covers the rest of the
 * screen, and a helper at the end turns "r,g,b" text into a Compose Color.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.sollario.utilities.ColourUtils
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioInterface
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData

/**
 * Reads the brand colour from appConfig, the banner state and last item from viewModel, and a
 * controller for that item from sdkAudioHelper, then lays them out as a bottom panel over a tinted
 * backdrop.
 */
@Composable
fun AudioOverlay(
    appConfig: AppConfig,
    viewModel: AudioSheetsViewModel,
    sdkAudioHelper: SDKAudioHelper
) {

    // Until the LiveData emits, Disabled is used, so the overlay starts hidden. Every state other
    // than AudioBannerOverLay keeps it hidden.
    val audioBannerState by viewModel.audioBannerState.observeAsState(AudioBannerStates.Disabled)

    // The offset lambdas return the content's full height, so the panel starts and ends exactly
    // one panel-height below its resting place, fully off its own bottom edge.
    AnimatedVisibility(
        visible = (audioBannerState == AudioBannerStates.AudioBannerOverLay),
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it })
    ) {

        val overlayBgColor: Color = colorResource(R.color.darkGreyTransparent)
        // Remembered so the same source survives recomposition. It is paired with indication =
        // null on the backdrop, so taps there show no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // The panel background is built from the app theme's brand colour ("#rrggbb" or "r,g,b");
        // without one the theme's primary colour is used.
        val brandColor = appConfig?.app?.theme?.brandcolor?.takeIf { it.isNotEmpty() }?.let { Color(ColourUtils.convertRgbToColour(it)) } ?: MaterialTheme.colorScheme.primary

        val audioIcon = R.drawable.headphones
        val closeVector = R.drawable.icon_material_close
        val queueIcon = R.drawable.queue_icon
        val playVector = R.drawable.play
        val addToQueueVector = R.drawable.add_icon

        val lastAudioItem: IAudioItem? = viewModel.lastAudioItem
        // The controller may be null, for example with no last item, so currentDuration is read
        // with a safe call.
        val audioPlayer: IAudioInterface? = sdkAudioHelper.getAudioController(lastAudioItem)

        val currentDurtion = audioPlayer?.currentDuration

        // Picks the header text by item type. AudioItem supplies a preformatted audioLengthString,
        // TTSData's duration is printed as is with toString(), and a null or other item shows a
        // single space.
        val duration = when(lastAudioItem) {
            is AudioItem -> {
                lastAudioItem.audioLengthString
            }
            is TTSData -> {
                lastAudioItem.duration.toString()
            }
            else -> {
                " "
            }
        }

        // The box fills the screen with the translucent grey. BottomStart alignment pins the panel
        // to the bottom edge while the backdrop takes the rest.
        Box(
            contentAlignment = Alignment.BottomStart,
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    // Consume clicks so they don't reach the content behind the overlay
                    onClick = { }
                )
                .fillMaxSize()
                .background(overlayBgColor)
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(brandColor)
            ) {
                // The inner row's 0.9 weight and the close icon's 0.1 weight split the header
                // width about nine to one between the duration and the close button.
                Row(
                    modifier = Modifier
                        .padding(vertical = 16.dp, horizontal = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Row(
                        modifier = Modifier
                            .weight(0.9f)
                            .fillMaxWidth()
                            .padding(vertical = 0.dp, horizontal = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Icon(
                            painter = painterResource(id = audioIcon),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .size(16.dp),
                            tint = Color.White
                        )
                        Text(
                            text = duration,
                            modifier = Modifier
                                .weight(1.0f),
                            color = LocalCustomColorPalette.current.inverseTextColor,
                            fontSize = 14.sp,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                    // Tapping close sets AudioBannerPlaying. Visibility requires
                    // AudioBannerOverLay, so the overlay slides out and another banner state takes
                    // over.
                    Icon(
                        painter = painterResource(id = closeVector),
                        contentDescription = "",
                        modifier = Modifier
                            .clickable(enabled = true, onClick = { viewModel.setAudioBannerState(AudioBannerStates.AudioBannerPlaying) })
                            .weight(0.1f)
                            .size(16.dp),
                        tint = Color.White
                    )
                }

                // If getTranslation returns null, the ?.let skips the Text entirely, so the label
                // and its padding disappear rather than showing blank.
                TranslateString.getTranslation(stringResource(R.string.ps_news))?.let {
                    Text(
                        text = it, modifier = Modifier
                            .padding(start = 16.dp, bottom = 8.dp),
                        color = LocalCustomColorPalette.current.inverseTextColor,
                        fontSize = 14.sp,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }

                // Read from viewModel again rather than the captured lastAudioItem. With no last
                // item the title line is an empty Text that still takes its padding.
                val audioTitle = viewModel.lastAudioItem?.title ?: ""
                Text(
                    text = audioTitle, modifier = Modifier
                        .padding(start = 16.dp, bottom = 8.dp),
                    color = LocalCustomColorPalette.current.inverseTextColor,
                    fontSize = 14.sp,
                    style = MaterialTheme.typography.bodyLarge
                )

                // padding comes before clickable in the chain, so the tappable area sits inside
                // the 8dp margin. A tap anywhere on the icon or label calls addToQueue.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .padding(8.dp)
                        .clickable(enabled = true, onClick = { viewModel.addToQueue() })
                ) {
                    Icon(
                        painter = painterResource(id = addToQueueVector),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(vertical = 0.dp, horizontal = 8.dp)
                            .size(16.dp),
                        tint = Color.White
                    )

                    // As with the header label, a null translation leaves only the icon in this
                    // row, and the row stays tappable.
                    TranslateString.getTranslation(stringResource(R.string.ps_add_to_queue))?.let {
                        Text(
                            text = it,
                            color = LocalCustomColorPalette.current.inverseTextColor,
                            fontSize = 14.sp,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }

                // Same layout and padding rule as the add-to-queue row, but a tap calls playNow.
                // The overlay stays visible unless the view model changes the banner state.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .padding(8.dp)
                        .clickable(enabled = true, onClick = { viewModel.playNow() })
                ) {
                    Icon(
                        painter = painterResource(id = playVector),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(vertical = 0.dp, horizontal = 8.dp)
                            .size(16.dp),
                        tint = Color.White
                    )

                    TranslateString.getTranslation(stringResource(R.string.ps_play_now))?.let {
                        Text(
                            text = it,
                            color = LocalCustomColorPalette.current.inverseTextColor,
                            fontSize = 14.sp,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }

                // Last action row. Its 16dp bottom padding closes off the panel, and a tap calls
                // goToQueue.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .padding(start = 8.dp, top = 8.dp, bottom = 16.dp)
                        .clickable(enabled = true, onClick = { viewModel.goToQueue() })
                ) {
                    Icon(
                        painter = painterResource(id = queueIcon),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(vertical = 0.dp, horizontal = 8.dp)
                            .size(16.dp),
                        tint = Color.White
                    )

                    TranslateString.getTranslation(stringResource(R.string.ps_go_to_queue))?.let {
                        Text(
                            text = it,
                            color = LocalCustomColorPalette.current.inverseTextColor,
                            fontSize = 14.sp,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }
    }
}

/**
 * Parses a comma-separated "r,g,b" string by splitting on commas and converting each part with
 * toInt. For example, "255,128,0" gives red 255, green 128, blue 0 with full alpha. Parts after
 * the third are ignored. Fewer than three parts throws an index exception, and a part with spaces
 * or non-digits, such as " 128", throws NumberFormatException, because toInt does not trim.
 */
fun StringToColor(rgbString: String): Color {
    val rgbList = rgbString.split(",").map { it.toInt() }

    val r = rgbList[0]
    val g = rgbList[1]
    val b = rgbList[2]

    return Color(r, g, b)
}
