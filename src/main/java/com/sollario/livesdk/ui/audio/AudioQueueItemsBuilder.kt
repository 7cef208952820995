/*
 * Renders the audio queue as lazy list rows: invoking the builder on a LazyListScope adds one row
 * per queued item. Each row gets its own AudioQueueItemContent built from the same shared queue,
 * helper, view model and drag state.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem

internal class AudioQueueItemsBuilder(
    private val queue: SnapshotStateList<IAudioItem>,
    private val sdkAudioHelper: SDKAudioHelper,
    private val viewModel: AudioSheetsViewModel,
    private val mediaPlayerPlaying: MutableState<Boolean?>,
    private val dragDropListState: DragDropListState,
    private val draggedItem: MutableIntState
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The row count is taken from queue.size when invoke runs. Each row then calls Item with
        // its own index inside the scope of the new AudioQueueItemContent.
        lazyColumn.items(queue.size) { index ->
            with(AudioQueueItemContent(sdkAudioHelper, queue, viewModel, mediaPlayerPlaying, dragDropListState, draggedItem)) { Item(index) }
        }
    }
}
