/*
 * Builds one row of the draggable audio-queue list by passing the queue entry at `index` and three
 * action objects to `MediaQueueItem`. Rows after the first get a modifier that shifts the row by
 * the drag offset while it is the dragged one, and tints it grey when `draggedItem` equals its
 * index. The first row only fills the width with padding.
 */
package com.sollario.livesdk.ui.audio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.viewmodels.AudioSheetsViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem

/**
 * Builds the content for a single item in the draggable audio-queue `LazyColumn`.
 *
 * Items after the first are highlighted while dragged and follow the drag
 * displacement.
 */
internal class AudioQueueItemContent(
    private val sdkAudioHelper: SDKAudioHelper,
    private val queue: SnapshotStateList<IAudioItem>,
    private val viewModel: AudioSheetsViewModel,
    private val mediaPlayerPlaying: MutableState<Boolean?>,
    private val dragDropListState: DragDropListState,
    private val draggedItem: MutableIntState,
) {

    /**
     * `index` must be within `queue`, or `queue[index]` throws; a row recomposes when `queue` or
     * `draggedItem` changes.
     */
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The action objects are built again on each recomposition, and `removeItem` captures this
        // row's `index`.
        MediaQueueItem(
            sdkAudioHelper = sdkAudioHelper,
            audioItem = queue[index],
            index = index,
            updatedQueue = ItemPlayAction(queue, sdkAudioHelper, viewModel, mediaPlayerPlaying),
            removeItem = ItemIndexAction(sdkAudioHelper, index, queue),
            skipPressed = SkipAndRequeueAction(sdkAudioHelper, queue),
            modifier = if (index > 0) {
                Modifier
                    .composed {
                        // Only the dragged item is displaced
                        val offsetOrNull = dragDropListState.elementDisplacement.takeIf {
                            // For every row but the dragged one, this yields null, so the row
                            // stays at offset 0; dragging row 3 by 40 moves only row 3 by 40.
                            index == dragDropListState.currentIndexOfDraggedItem
                        }
                        // The layer block is remembered per offset, so a new lambda is made only
                        // when the offset value changes.
                        val layerBlock: GraphicsLayerScope.() -> Unit = remember(offsetOrNull) {
                            {
                                translationY = offsetOrNull ?: 0f
                            }
                        }
                        Modifier.graphicsLayer(layerBlock)
                    }
                    .background(
                        if (draggedItem.intValue == index) Color(
                            android.graphics.Color.parseColor("#EFEFEF")
                        ) else MaterialTheme.colorScheme.background,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .fillMaxWidth()
                    .padding(2.dp)
            } else {
                // Row 0 has no layer or background, so it is never shifted or highlighted.
                Modifier
                    .fillMaxWidth()
                    .padding(2.dp)
            })
    }
}
