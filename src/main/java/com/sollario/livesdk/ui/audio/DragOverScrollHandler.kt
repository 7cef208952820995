package com.sollario.livesdk.ui.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.ui.dragdrop.dragDropListOverScroll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Gesture callback for the draggable audio queue list. Consumes the pointer
 * change, updates the drag position, mirrors the dragged index into the
 * [draggedItem] state, and kicks off (or cancels) the auto-scroll job while the
 * list reports an over-scroll.
 */
internal class DragOverScrollHandler(
    private val dragDropListState: DragDropListState,
    private val draggedItem: MutableIntState,
    private val overScrollJob: MutableState<Job?>,
    private val scope: CoroutineScope,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Consuming the change keeps other gesture handlers from acting on this drag.
        change.consume()
        dragDropListState.onDrag(dragAmount)
        // -1 marks that nothing is dragged and matches no list index.
        draggedItem.intValue = dragDropListState.currentIndexOfDraggedItem ?: -1

        // Only one auto-scroll job runs at a time, and later drag events leave the active one
        // alone.
        if (overScrollJob.value?.isActive == true) {
            return
        }

        // A zero over-scroll cancels the job instead of starting one.
        dragDropListState
            .checkForOverScroll()
            .takeIf { it != 0f }
            ?.let {
                overScrollJob.value = scope.launch {
                    dragDropListState.dragDropListOverScroll(it)
                }
            } ?: run {
            overScrollJob.value?.cancel()
        }
    }

}
