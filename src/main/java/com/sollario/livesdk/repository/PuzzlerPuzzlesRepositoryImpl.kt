/*
 * Fetches puzzler puzzles as JSON and marks each one by whether its id is among the bookmarks the
 * DAO holds. All other reads and writes go straight to the DAO. A null fetch, malformed JSON and a
 * JSON null all end in an empty list.
 */
package com.sollario.livesdk.repository

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.sollario.livesdk.data.dao.PuzzlerPuzzlesDao
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.network.volley.SollaRioApi

/**
 * The endpoint answers a JSON array of puzzles; each comes back flagged when its id is bookmarked.
 * A failed fetch or an unreadable answer gives an empty list.
 */
class PuzzlerPuzzlesRepositoryImpl(
    private val puzzlerPuzzlesDao: PuzzlerPuzzlesDao,
    private val sollaRioApi: SollaRioApi
) : PuzzlerPuzzlesRepository {

    override suspend fun getPuzzlesFromUrl(url: String): List<PuzzleItem> {
        val json = sollaRioApi.getStringFromUrl(url) ?: return emptyList()
        val puzzles: List<PuzzleItem?> = try {
            // The TypeToken keeps the element type available at runtime; a parse that yields null
            // is turned into an empty list.
            Gson().fromJson(json, object : TypeToken<List<PuzzleItem?>>() {}.type) ?: emptyList()
        } catch (e: JsonParseException) {
            emptyList()
        }
        // Bookmark flags are read from storage on every call; for example, stored ids {"a"} with
        // fetched puzzles a and b give true and false.
        val bookmarkedIds = puzzlerPuzzlesDao.getBookmarkedPuzzles().map { it.puzzleid }.toSet()
        // Null entries in the array are dropped, and copy sets the flag on new objects rather than
        // on the parsed ones.
        return puzzles.filterNotNull().map { it.copy(bookmarkStatus = it.puzzleid in bookmarkedIds) }
    }

    override suspend fun getPuzzle(puzzleId: String): PuzzleItem? = puzzlerPuzzlesDao.getPuzzle(puzzleId)

    override suspend fun getBookmarkedPuzzles(): List<PuzzleItem> = puzzlerPuzzlesDao.getBookmarkedPuzzles()

    override suspend fun updatePuzzle(puzzle: PuzzleItem) {
        puzzlerPuzzlesDao.upsertPuzzle(puzzle)
    }

    override suspend fun clearBookmarks() {
        puzzlerPuzzlesDao.clearBookmarks()
    }
}
