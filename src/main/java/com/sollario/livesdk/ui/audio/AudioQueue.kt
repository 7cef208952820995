/*
 * Draws the full-screen audio player panel, which slides up from the bottom while the view model's
 * banner state is AudioBannerDetails and shows the SDK audio queue above seek and transport
 * controls. On first composition AudioQueue copies the helper's queue, play flag and position into
 * Compose state. It then starts a one-second ticker that feeds AudioQueueTimerLoop, which gets
 * those same state holders along with the helper and view model. Drag moves, the item rows and the
 * next button are handed the same copied list, so an edit through any of them shows in the list at
 * once. Back presses and the back icon leave the panel only by writing a new banner state to the
 * view model.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.R
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.ui.dragdrop.rememberDragDropListState
import com.sollario.livesdk.ui.shared.SettingsSubscreenDescription
import com.sollario.livesdk.ui.shared.SettingsSubscreenTitle
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AudioQueue(viewModel: AudioSheetsViewModel, sdkAudioHelper: SDKAudioHelper){
    val scope = rememberCoroutineScope()
    BackPressHandler {
        // A null controller counts as an empty queue here, so with no controller the banner is
        // switched off rather than shown as playing.
        if (sdkAudioHelper.getAudioController()?.queue.isNullOrEmpty()) {
            viewModel.setAudioBannerState(AudioBannerStates.Disabled)
        } else {
            viewModel.setAudioBannerState(AudioBannerStates.AudioBannerPlaying)
        }
    }
    // Disabled is only the value shown before the LiveData first delivers one; until then the
    // panel stays hidden.
    val playerStateObserve = viewModel.audioBannerState.observeAsState(AudioBannerStates.Disabled)
    // Copied once from the helper when AudioQueue enters composition; later changes to the
    // helper's queue appear only if some code writes into this list, such as the drag move, skip
    // or item actions it is passed to.
    var queue = remember { mutableStateListOf<IAudioItem>().apply { addAll(sdkAudioHelper.getQueue()) } }
    // Holds null when there is no controller; the play button treats null the same as false.
    val isPlaying = remember { mutableStateOf(sdkAudioHelper.getAudioController()?.isPlaying()) }
    // The controller reports milliseconds and the slider works in seconds, so 65000 ms starts the
    // slider at 65f; with no controller it starts at 0.
    val sliderPosition = remember { mutableFloatStateOf((sdkAudioHelper.getAudioController()?.getCurrentPosition()?.toFloat()?.div(1000)) ?: 0f) }
    // Not remembered, so it is read again on each recomposition, and Long.MAX_VALUE stands in when
    // there is no controller.
    var maxDuration = sdkAudioHelper.getAudioController()?.getCurrentDuration() ?: Long.MAX_VALUE
    // remember keeps one channel across recompositions, so recomposing does not start a second
    // ticker.
    val tickerChannel = remember { ticker(delayMillis = 1000, initialDelayMillis = 1000) } // Default interval 1 second
    var tickerFlow = tickerChannel
    if(sdkAudioHelper.getAudioController()?.isPlaying() == true) {
        tickerFlow = tickerChannel
    }
    // Keyed on a channel that never changes, so this only runs on leaving composition, closing the
    // ticker that drives the timer loop.
    DisposableEffect(tickerChannel) {
        onDispose { tickerChannel.cancel() }
    }
    // Keyed on a remembered scope, so the loop starts once per entry into composition and not on
    // each recomposition.
    LaunchedEffect(
        scope
    ) {
        // The loop runs in the remembered scope rather than the effect's own, and that scope is
        // cancelled when AudioQueue leaves composition; maxDuration is passed as it stands at this
        // moment.
        scope.launch(Dispatchers.Main) {
            AudioQueueTimerLoop(
                tickerFlow,
                sdkAudioHelper,
                viewModel,
                maxDuration,
                queue,
                sliderPosition,
                isPlaying
            ).run()
        }
    }
    val interactionSource = remember { MutableInteractionSource() }

    // The ticker, loop and state above exist whenever AudioQueue is composed, hidden or not; only
    // the panel's drawing depends on the banner state. The offset lambdas use the panel's full
    // height, so it enters from below and leaves downward.
    AnimatedVisibility(
        visible = playerStateObserve.value == AudioBannerStates.AudioBannerDetails,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it })
    ) {

            val interactionSource = remember { MutableInteractionSource() }
            // Taps on empty parts of the panel are caught here, with no ripple, so they do not
            // reach whatever is drawn underneath.
            Box(
                modifier = Modifier
                    .clickable(indication = null, interactionSource = interactionSource, onClick = audioQueueClick)
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background),
                contentAlignment = Alignment.TopStart,
            ) {

                Column(
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                ){

                    // With weights 0.1, 1 and 0.25 on this row, the list and the control area, the
                    // height left after the title, description and divider splits roughly 7%, 74%
                    // and 19%.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 8.dp, end = 8.dp, top = 16.dp, bottom = 0.dp)
                            .weight(0.1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        Icon(
                            painter = painterResource(R.drawable.back),
                            contentDescription = "",
                            modifier = Modifier
                                .clickable(onClick = audioQueueBackIcon(sdkAudioHelper, viewModel))
                                .weight(0.1f)
                                .size(16.dp)
                        )
                        // Takes the rest of the row so the back icon stays at the start edge.
                        Spacer(modifier = Modifier
                            .weight(1f)
                            .size(16.dp))
                    }

                    //Translation of player
                    TranslateString.getTranslation(stringResource(id = R.string.ps_player))?.let {
                        // Drawn only when a translation is found; a null result leaves out the
                        // title and its padding.
                        SettingsSubscreenTitle(
                            title = it, modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 24.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                        )
                    }

                    //Translation of playerDescription
                    TranslateString.getTranslation("playerDescription")?.let {
                        // Same rule as the title: no description when the lookup for this key
                        // returns null.
                        SettingsSubscreenDescription(
                            description = it, modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 24.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
                        )
                    }

                    HorizontalDivider(
                        modifier = Modifier
                            .padding(start = 8.dp, end = 8.dp, top = 16.dp),
                        thickness = 2.dp,
                        color = localCustomColorPalette.current.dividerColor,
                    )

                    // The state remembered inside each branch is forgotten when the queue switches
                    // between empty and non-empty, so a drag in progress is lost if the list
                    // empties.
                    queue.apply {
                        if (this.isNotEmpty()) {

                            val composableScope = rememberCoroutineScope()
                            val overScrollJob = remember { mutableStateOf<Job?>(null) }
                            val dragDropListState = rememberDragDropListState(onMove = DragDropMoveAction(sdkAudioHelper, queue))
                            // -1 means no row is being dragged; the drag end and cancel handlers
                            // put it back to this value.
                            val draggingItemIndex = remember { mutableIntStateOf(-1) }

                            // pointerInput is keyed on Unit, so the gesture handler keeps the drag
                            // state, index, job holder and scope it got on first composition.
                            LazyColumn(
                                modifier = Modifier.weight(1f).pointerInput(Unit, audioQueueDrag(dragDropListState, draggingItemIndex, overScrollJob, composableScope)).fillMaxSize().padding(start = 10.dp, top = 10.dp, end = 10.dp),
                                state = dragDropListState.lazyListState,
                                // The list's own scrolling, inside the drag's handler, would take the moves of a drag.
                                userScrollEnabled = dragDropListState.currentIndexOfDraggedItem == null
                            ) {
                                audioQueueItems(queue, sdkAudioHelper, viewModel, isPlaying, dragDropListState,draggingItemIndex)
                            }

                        }else{
                            // An empty queue shows two placeholder rows, indexes 0 and 1, with no
                            // audio item, instead of an empty list.
                            Column(modifier= Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                                MediaQueueItem(
                                    sdkAudioHelper = sdkAudioHelper,
                                    audioItem = null,
                                    index = 0,
                                    updatedQueue = audioQueueItemAction1,
                                    removeItem = audioQueueItemAction2,
                                    skipPressed = audioQueueItemAction3
                                )
                                MediaQueueItem(
                                    sdkAudioHelper = sdkAudioHelper,
                                    audioItem = null,
                                    index = 1,
                                    updatedQueue = audioQueueItemAction4,
                                    removeItem = audioQueueItemAction5,
                                    skipPressed = audioQueueItemAction6
                                )
                            }
                        }
                    }


                    // A fixed color, not taken from the theme, so the control area looks the same
                    // in light and dark schemes.
                    val backgroundColor = Color(android.graphics.Color.parseColor("#EFEFEF"))
                    Column(
                        modifier = Modifier
                            .weight(0.25f)
                            .fillMaxWidth()
                            .background(backgroundColor),
                        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                    ) {

                        //region Media seek of audio
                        val sliderActiveColour = MaterialTheme.colorScheme.primary
                        // Read once per composition; the seek and previous actions are bound to
                        // this item until the next recomposition.
                        val currentItem = sdkAudioHelper.getCurrentItem()
                        // "0" marks a missing controller and is swapped for "00:00" below, but
                        // only for non-TTS items.
                        var timerText = sdkAudioHelper.getAudioController()?.formattedPosition() ?: "0"
                        val durationText = sdkAudioHelper.getAudioController()?.formattedDuration() ?: "0"
                        // The range tops out at maxDuration when it is positive and at
                        // Float.MAX_VALUE otherwise; an empty thumb lambda draws no thumb.
                        Slider(
                            value = sliderPosition.floatValue,
                            valueRange = 0f..(if (maxDuration > 0) maxDuration.toFloat() else Float.MAX_VALUE),
                            onValueChange = audioQueueSeek(currentItem, sdkAudioHelper),
                            colors = SliderDefaults.colors(
                                thumbColor = sliderActiveColour,
                                activeTrackColor = sliderActiveColour,
                                inactiveTrackColor = localCustomColorPalette.current.uniqueGrayColor
                            ),
                            thumb = {},
                            modifier = Modifier.fillMaxWidth()
                        )
                        // Text-to-speech items show their position as a paragraph count in one
                        // centered line instead of two times.
                        if(sdkAudioHelper.getCurrentItem() is TTSData){
                            Text("Paragraph $timerText / $durationText",
                                modifier = Modifier.fillMaxWidth(),
                                style = MaterialTheme.typography.bodySmall.copy(textAlign = TextAlign.Center)
                            )
                        }else{
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 0.dp),
                                horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(text =  if(timerText == "0"){
                                    "00:00"
                                }else{
                                    timerText
                                }, style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    text = if(durationText == "0"){
                                        "00:00"
                                    }else{
                                        durationText
                                    }, style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }

                        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                            //Previous
                            Icon(
                                painter = painterResource(R.drawable.skip_last),
                                contentDescription = "",
                                modifier = Modifier.clickable(onClick = SeekToStartAction(sdkAudioHelper, currentItem)).padding(start = 0.dp, 0.dp, 8.dp, 0.dp).size(20.dp)
                            )

                            //Play Button
                            RoundedIcon(
                                isPlaying = isPlaying.value == true,
                                sdkAudioHelper = sdkAudioHelper,
                                pausedPressed = PlayPauseAction(sdkAudioHelper),
                            )

                            //Next
                            Icon(
                                painter = painterResource(R.drawable.skip_next),
                                contentDescription = "",
                                modifier = Modifier.clickable(onClick = SkipAndRequeueAction(sdkAudioHelper, queue)).padding(start = 0.dp, 0.dp, 8.dp, 0.dp).size(20.dp)
                            )
                        }
                        //endregion

                    }

                }

            }

    }
}

/** The panel's background swallows taps (so they don't reach the screen below) and does nothing. */
internal val audioQueueClick: () -> Unit = {}

// The two placeholder rows of an empty queue show no title or remove control, so nothing calls these.
internal val audioQueueItemAction1: () -> Unit = {}
internal val audioQueueItemAction2: () -> Unit = {}
internal val audioQueueItemAction3: () -> Unit = {}
internal val audioQueueItemAction4: () -> Unit = {}
internal val audioQueueItemAction5: () -> Unit = {}
internal val audioQueueItemAction6: () -> Unit = {}

/** The back icon does what the back press does: back to the banner, or no banner when the queue is empty. */
internal fun audioQueueBackIcon(sdkAudioHelper: SDKAudioHelper, viewModel: AudioSheetsViewModel): () -> Unit = {
    if (sdkAudioHelper.getAudioController()?.queue.isNullOrEmpty()) {
        // Reached both when the controller is null and when its queue holds no items.
        viewModel.setAudioBannerState(AudioBannerStates.Disabled)
    } else {
        // Any item left in the controller's queue sends the view back to the playing banner.
        viewModel.setAudioBannerState(AudioBannerStates.AudioBannerPlaying)
    }
}

/** Seeks the item the slider shows; its value is in the units the timer loop gives it (seconds for audio files). */
internal fun audioQueueSeek(currentItem: IAudioItem?, sdkAudioHelper: SDKAudioHelper): (Float) -> Unit = { value ->
    sdkAudioHelper.getAudioController(currentItem)?.seekTo(if (currentItem is TTSData) value.toLong() else (value * 1000).toLong())
}

/** A long press starts dragging a row; [DragOverScrollHandler] follows the drag. */
internal fun audioQueueDrag(
    dragDropListState: DragDropListState,
    draggedItem: MutableIntState,
    overScrollJob: MutableState<Job?>,
    scope: CoroutineScope
): suspend PointerInputScope.() -> Unit = {
    detectDragGesturesAfterLongPress(
        onDrag = DragOverScrollHandler(dragDropListState, draggedItem, overScrollJob, scope),
        onDragStart = { offset -> dragDropListState.onDragStart(offset) },
        onDragEnd = {
            dragDropListState.onDragEnd()
            draggedItem.intValue = -1
        },
        onDragCancel = {
            dragDropListState.onDragCancel()
            draggedItem.intValue = -1
        }
    )
}

/**
 * Adds the queue's rows to the lazy list by calling the builder with this LazyListScope as
 * receiver. It passes along the shared list, the play state and the drag state and index, so each
 * row can reflect and change them.
 */
internal fun LazyListScope.audioQueueItems(
    queue: SnapshotStateList<IAudioItem>,
    sdkAudioHelper: SDKAudioHelper,
    viewModel: AudioSheetsViewModel,
    mediaPlayerPlaying: MutableState<Boolean?>,
    dragDropListState: DragDropListState,
    draggedItem: MutableIntState
) {
    // The builder is created and invoked in one step on each recomposition of the list content, so
    // it always gets the current arguments.
    AudioQueueItemsBuilder(queue, sdkAudioHelper, viewModel, mediaPlayerPlaying, dragDropListState, draggedItem)(this)
}
