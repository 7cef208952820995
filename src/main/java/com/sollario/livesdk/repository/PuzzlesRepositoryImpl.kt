package com.sollario.livesdk.repository

import com.sollario.livesdk.data.dao.PuzzlesDao
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.util.XmlPuzzleParser

/**
 * Fetches the puzzles feed and stores every parsed puzzle, keeping the bookmark flag of puzzles
 * already stored under the same key. A failed fetch returns null.
 */
class PuzzlesRepositoryImpl(
    private val puzzlesDao: PuzzlesDao,
    private val sollaRioApi: SollaRioApi,
    private val xmlPuzzleParser: XmlPuzzleParser
) : PuzzlesRepository {

    override suspend fun getPuzzles(url: String): List<Puzzle>? {
        val xml = sollaRioApi.getStringFromUrl(url) ?: return null
        val existing = HashMap(puzzlesDao.getAllPuzzles().associateBy { it.key })
        val puzzles = xmlPuzzleParser.parseFeed(xml, existing)
        puzzles?.forEach { puzzlesDao.upsertPuzzle(it) }
        return puzzles
    }

    override suspend fun getPuzzle(key: String): Puzzle? = puzzlesDao.getPuzzle(key)

    override suspend fun getBookmarkedPuzzles(): List<Puzzle> = puzzlesDao.getBookmarkedPuzzles()

    override suspend fun updatePuzzle(puzzle: Puzzle) {
        puzzlesDao.upsertPuzzle(puzzle)
    }

    override suspend fun clearBookmarks() {
        puzzlesDao.clearBookmarks()
    }
}
