package com.sollario.livesdk.data.mapper

/**
 * Maps stored puzzles to their models (Puzzle is both).
 * The container hands it out, but no code calls a member of it, so it has none yet.
 */
class PuzzlesEntityMapper
