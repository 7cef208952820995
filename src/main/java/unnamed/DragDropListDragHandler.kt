/*
 * Handles each drag step: it consumes the pointer change, feeds the offset to the list's drag
 * state and mirrors the dragged index into shared state, or -1 when none. It then launches an
 * over-scroll coroutine for a non-zero amount, or else cancels the stored job.
 */
package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import com.sollario.livesdk.ui.dragdrop.DragDropListState
import com.sollario.livesdk.ui.dragdrop.dragDropListOverScroll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private class DragDropListDragHandler(
    private val dragDropListState: DragDropListState,
    private val draggedItem: MutableIntState,
    private val overScrollJob: MutableState<Job?>,
    private val scope: CoroutineScope
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        dragDropListState.onDrag(offset = offset)
        draggedItem.intValue = dragDropListState.currentIndexOfDraggedItem ?: -1
        // An active job blocks both launching and cancelling, so a running over-scroll is never
        // cut short here.
        if (overScrollJob.value?.isActive == true) return
        dragDropListState
            .checkForOverScroll()
            .takeIf { it != 0f }
            ?.let {
                overScrollJob.value = scope.launch {
                    dragDropListState.dragDropListOverScroll(it)
                }
            } ?: run { overScrollJob.value?.cancel() }
    }
}
