/*
 * Holds the puzzle screen's UI state. The default for noResultsFound is read from puzzles only at
 * construction, so it does not follow later changes to that list.
 */
package com.sollario.livesdk.screens.puzzles

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sollario.livesdk.data.model.PuzzleDetails

data class WebviewPuzzleScreenState(
    val feedGuid: String? = null,
    val isLoading: Boolean = false,
    val error: String = "",
    val puzzles: SnapshotStateList<PuzzleDetails> = mutableStateListOf(),
    val noResultsFound: Boolean = puzzles.isEmpty(),
)
