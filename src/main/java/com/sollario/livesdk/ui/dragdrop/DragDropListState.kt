package com.sollario.livesdk.ui.dragdrop

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberDragDropListState(
    state: LazyListState = rememberLazyListState(),
    onMove: (Int, Int) -> Unit
): DragDropListState {
    // remember has no keys, so the first state and onMove are kept and later arguments are
    // ignored.
    return remember { DragDropListState(state, onMove) }
}
