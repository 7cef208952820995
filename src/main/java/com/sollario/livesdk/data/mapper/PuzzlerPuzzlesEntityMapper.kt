package com.sollario.livesdk.data.mapper

/**
 * Maps stored puzzler puzzles to their models (PuzzleItem is both).
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class PuzzlerPuzzlesEntityMapper
