/*
 * Compose pieces for an audio queue screen: a queue row, a string-to-int helper, a round
 * play/pause button and a back-press hook. A queue row is driven by its index: 0 is treated as the
 * playing item and 1 as the first item up next. The index decides the header, the title size, what
 * the remove control does, whether the drag icon appears and the divider style. Duration and
 * category are read from the helper's queue at that index, while genre and title come from the
 * audioItem argument, so the caller must pass an item for the same position. The button and the
 * back handler only forward user actions to the caller's lambdas.
 */
package com.sollario.livesdk.ui.audio

import android.annotation.SuppressLint
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.formatTime
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData

/**
 * Draws one queue position as an optional header, a card with metadata, title and remove control,
 * then a divider. Skip and remove are left to the caller's lambdas.
 */
@SuppressLint("ResourceType")
@Composable
fun MediaQueueItem(sdkAudioHelper: SDKAudioHelper, audioItem: IAudioItem?, index: Int, updatedQueue: () -> Unit, removeItem: () -> Unit, skipPressed: () -> Unit,   modifier: Modifier = Modifier
    .fillMaxWidth()
    .padding(2.dp))
{

    // This light grey is parsed on each recomposition and used for both divider styles below.
    val dividerColor = Color(android.graphics.Color.parseColor("#EFEFEF"))
    val secondaryTextColor: Color = LocalCustomColorPalette.current.secondaryTextColor;
    // The now-playing text is also the fallback header for every index other than 1.
    val nowPlaying =   TranslateString.getTranslation(stringResource(id = R.string.ps_now_playing))



    // For example, index 1 gives the up-next text, while index 0 or 4 gives the now-playing text.
    // Only indices up to 1 ever show a header.
    val prefixHeader  = if (index == 1) {
        TranslateString.getTranslation(stringResource(id = R.string.ps_up_next))
    } else {
        nowPlaying
    }

    Column {

        // The getTranslation result is null-checked, so a missing translation drops the header
        // line instead of drawing an empty one.
        if(index <= 1 && prefixHeader != null) {
            Text(
                text = prefixHeader,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                fontSize = 16.sp,

                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Card(
            modifier = modifier,
            shape = RectangleShape,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background // Set your desired container color here
            )
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // When index is 0 this is the only weighted child, so it takes all the width left
                // in the row.
                Column(modifier = Modifier
                    .fillMaxSize()
                    .weight(0.9f)) {

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.Top
                    ) {

                        Icon(
                            painter = painterResource(id = R.drawable.headphones),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(start = 0.dp, top = 0.dp, end = 8.dp, bottom = 0.dp)
                                .size(16.dp),
                            tint = secondaryTextColor
                        )

                        // Both checks keep queue[index] in range. With an empty queue or an index
                        // past the end, this line shows only the headphones icon, with no time or
                        // category.
                        if(sdkAudioHelper.queue.size > 0) {

                            if(index < sdkAudioHelper.queue.size) {

                                val item = sdkAudioHelper.queue[index];

                                // TTS entries and unrecognised types carry no length, so the label
                                // then starts with a space, for example " Article".
                                val time = when (item) {
                                    is TTSData -> ""
                                    is AudioItem -> formatTime(item.audioLengthString)
                                    else -> ""
                                };

                                // Only the exact type "audio_tts" is labelled Article. Every other
                                // type falls to Podcast, whatever its class.
                                val audioCategory: String = if (item.type == "audio_tts") {
                                    "Article"
                                } else {
                                    "Podcast"
                                };

                                Text(
                                    text = "$time $audioCategory",
                                    modifier = Modifier
                                        .weight(1f),
                                    color = secondaryTextColor,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Normal,

                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            }
                        }
                    }

                    //Category
                    val genre = audioItem?.genre ?: ""
                    // A null audioItem or a null genre becomes the empty string, which hides this
                    // line.
                    if(genre.isNotEmpty())
                    {
                        Text(
                            text =  genre.uppercase(),
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = 0.dp),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,

                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }



                    // Without an audioItem, neither the title nor the remove control is drawn, so
                    // the row cannot trigger skip or remove. The title is 18sp for index 0 and
                    // 14sp for later rows.
                    if (audioItem != null) {
                        //Title
                        Text(
                            text =  audioItem.title?:"",
                            modifier = Modifier
                                .padding(start =16.dp, top = 8.dp, end =16.dp, bottom = 0.dp),
                            fontSize = if (index < 1) 18.sp else 14.sp,
                            fontWeight = FontWeight.Bold,

                            style = MaterialTheme.typography.bodyMedium,
                        )

                        // Padding is applied before clickable, so the outer 8dp margin is not part
                        // of the tap area.
                        Row(
                            modifier = Modifier
                                .padding(8.dp)
                                .clickable {
                                    // The playing item is skipped, queued items are removed
                                    if (index == 0) {
                                        skipPressed()
                                    } else {
                                        removeItem()
                                    }
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            //Icon Start

                            Icon(
                                painter = painterResource(id = R.drawable.bin),
                                contentDescription = "",
                                modifier = Modifier
                                    .padding(horizontal = 8.dp, vertical = 0.dp)
                                    .size(16.dp)
                            )

                            //Text


                            var removeText = TranslateString.getTranslation(stringResource(R.string.ps_remove))
                            // If the translation is null, only the bin icon is shown as the
                            // control.
                            removeText?.let {
                                Text(
                                    text = it,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Normal,

                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            }
                        }
                    }

                }

                // Display content on the right side

                if(index > 0) {

                    // Shown only for queued rows. With weights 0.9 and 0.1, the text column gets
                    // nine tenths of the row and this icon one tenth.
                    Icon(

                        painter = painterResource(id = R.drawable.queue_icon),
                        contentDescription = "Draggable Content",
                        modifier = Modifier
                            .weight(0.1f)
                            .padding(end = 16.dp),
                        tint = Color(android.graphics.Color.parseColor("#d7d7d7"))
                    )
                }


            }
        }

        // Index 0 gets a full-width 4dp bar that sets the playing item apart. Queued rows get a
        // 2dp line inset 16dp on each side. Both use 8dp of vertical spacing.
        HorizontalDivider(
            modifier = Modifier
                .padding(horizontal =  if(index > 0) 16.dp else 0.dp, vertical = 8.dp),
            thickness = if(index > 0) 2.dp else 4.dp,
            color = dividerColor
        )
    }
}

/**
 * Parses the string as a Float and truncates toward zero, so "3.7" gives 3 and "-2.5" gives -2. An
 * empty string gives 0. Any other non-numeric text makes toFloat throw NumberFormatException.
 */
fun String.floatToInt(): Int {
    return if(this.isNotEmpty()) {
        val number: Float = this.toFloat();
        number.toInt();
    } else {
        0
    };
}
/**
 * A 44dp circular button that shows the pause icon while isPlaying is true and the play icon
 * otherwise. A tap only calls pausedPressed, so the caller must toggle playback and pass the new
 * state back in.
 */
@Composable
fun RoundedIcon(
    isPlaying: Boolean,
    sdkAudioHelper: SDKAudioHelper,
    pausedPressed: () -> Unit
) {

    val buttonSize = 44.dp;

    val icon: Int = if (isPlaying) {
        R.drawable.pause
    } else {
        R.drawable.play
    };

    val buttonColor: Color = MaterialTheme.colorScheme.primary; // Change this to your desired color

    // clickable comes before clip, so the tap area is the full 44dp square rather than only the
    // circle. RoundedCornerShape(50) rounds by half the size, which makes a circle.
    Box(
        modifier = Modifier
            .clickable { pausedPressed() }
            .size(buttonSize)
            .clip(RoundedCornerShape(50))
            .background(buttonColor),
        contentAlignment = Alignment.Center
    ) {
        // Image icon
        Image(
            painter = painterResource(id = icon),
            contentDescription = "Your Icon Description", // Provide a description for accessibility
            modifier = Modifier.size(buttonSize - 22.dp), // Adjust the padding as needed
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}

/**
 * Registers a back-press callback for as long as this composable stays in composition. The
 * dispatcher defaults to the one from the current LocalOnBackPressedDispatcherOwner. If there is
 * none, nothing is registered.
 */
@Composable
fun BackPressHandler(
    backPressedDispatcher: OnBackPressedDispatcher? = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher,
    onBackPressed: () -> Unit
) {

     // The callback object is created only once, so it reads the lambda through this state to
     // always call the latest onBackPressed passed on recomposition.
     val currentOnBackPressed by rememberUpdatedState(onBackPressed)

    // The callback is created enabled and kept across recompositions, so the same instance is both
    // added and later removed.
    val backCallback = remember {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                currentOnBackPressed()
            }
        }
    }

    // Keyed on the dispatcher, so a new dispatcher disposes the old registration before the
    // callback is added to the new one.
    DisposableEffect(backPressedDispatcher) {
        backPressedDispatcher?.addCallback(backCallback)
        // Removing on dispose stops the handler from intercepting back presses after it leaves the
        // screen.
        onDispose {
            backCallback.remove()
        }
    }
   
}
