/*
 * Groups a loading flag, error text, a puzzle list and one nullable puzzle; Compose observes only
 * changes inside the snapshot list.
 */
package com.sollario.livesdk.screens.puzzles

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollario.livesdk.data.model.Puzzle

data class PuzzlesScreenState(
    var isLoading: Boolean = false,
    val puzzles: SnapshotStateList<Puzzle> = mutableStateListOf(),
    var error: String = "",
    var puzzle: Puzzle? = null
)
