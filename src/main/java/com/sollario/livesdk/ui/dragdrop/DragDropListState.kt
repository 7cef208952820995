package com.sollario.livesdk.ui.dragdrop

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

@Composable
fun rememberDragDropListState(
    state: LazyListState = rememberLazyListState(),
    onMove: (Int, Int) -> Unit
): DragDropListState {
    // remember has no keys, so the first state and onMove are kept and later arguments are
    // ignored.
    return remember { DragDropListState(state, onMove) }
}

/**
 * Drag-to-reorder over a LazyColumn: the item under the long press follows the finger, and whenever
 * its middle passes another item the two are swapped through [onMove].
 */
class DragDropListState(
    val lazyListState: LazyListState,
    private val onMove: (Int, Int) -> Unit
) {
    private var draggedDistance by mutableFloatStateOf(0f)
    private var initiallyDraggedElement by mutableStateOf<LazyListItemInfo?>(null)

    var currentIndexOfDraggedItem by mutableStateOf<Int?>(null)
        private set

    /** The index of the item picked up by the current drag, null when nothing is dragged. */
    val draggingItemIndex: Int? get() = currentIndexOfDraggedItem

    private val currentElement: LazyListItemInfo?
        get() = currentIndexOfDraggedItem?.let { index ->
            lazyListState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
        }

    /** How far the dragged item is drawn from its place in the list. */
    val elementDisplacement: Float?
        get() = currentElement?.let { item ->
            (initiallyDraggedElement?.offset ?: 0).toFloat() + draggedDistance - item.offset
        }

    fun onDragStart(offset: Offset) {
        lazyListState.layoutInfo.visibleItemsInfo
            .firstOrNull { item -> offset.y.toInt() in item.offset..(item.offset + item.size) }
            ?.also {
                currentIndexOfDraggedItem = it.index
                initiallyDraggedElement = it
            }
    }

    fun onDragEnd() = onDragInterrupted()

    fun onDragCancel() = onDragInterrupted()

    private fun onDragInterrupted() {
        draggedDistance = 0f
        currentIndexOfDraggedItem = null
        initiallyDraggedElement = null
    }

    fun onDrag(offset: Offset) {
        draggedDistance += offset.y
        val initial = initiallyDraggedElement ?: return
        val startOffset = initial.offset + draggedDistance
        val endOffset = initial.offset + initial.size + draggedDistance
        val current = currentElement ?: return
        lazyListState.layoutInfo.visibleItemsInfo
            .filterNot { item -> item.offset + item.size < startOffset || item.offset > endOffset || current.index == item.index }
            .firstOrNull { item ->
                val delta = startOffset - current.offset
                if (delta > 0) endOffset > item.offset + item.size / 2 else startOffset < item.offset + item.size / 2
            }
            ?.also { item ->
                currentIndexOfDraggedItem?.let { onMove.invoke(it, item.index) }
                currentIndexOfDraggedItem = item.index
            }
    }

    /** How far to scroll the list when the dragged item is pushed past its top or bottom edge; 0 when not. */
    fun checkForOverScroll(): Float {
        val initial = initiallyDraggedElement ?: return 0f
        val startOffset = initial.offset + draggedDistance
        val endOffset = initial.offset + initial.size + draggedDistance
        return when {
            draggedDistance > 0 -> (endOffset - lazyListState.layoutInfo.viewportEndOffset).takeIf { it > 0 }
            draggedDistance < 0 -> (startOffset - lazyListState.layoutInfo.viewportStartOffset).takeIf { it < 0 }
            else -> null
        } ?: 0f
    }
}

/** Scrolls the dragged list by the over-scroll amount. */
suspend fun DragDropListState.dragDropListOverScroll(amount: Float) {
    lazyListState.scrollBy(amount)
}
