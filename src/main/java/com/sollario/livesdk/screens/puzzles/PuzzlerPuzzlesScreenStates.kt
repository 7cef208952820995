package com.sollario.livesdk.screens.puzzles

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollario.livesdk.data.model.PuzzleItem

/**
 * The puzzler puzzles screen's state: the puzzles shown for the chosen date, all puzzles the
 * feed gave ([puzzlerPuzzles]), and the puzzle open in the viewer.
 */
data class PuzzlerPuzzlesScreenStates(
    val isLoading: Boolean = false,
    val puzzles: SnapshotStateList<PuzzleItem> = mutableStateListOf(),
    val error: String = "",
    val puzzlerPuzzles: List<PuzzleItem>? = null,
    val puzzlerPuzzle: PuzzleItem? = null
)
