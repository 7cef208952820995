package com.sollario.livesdk.util

import com.sollario.livesdk.data.model.Puzzle

/**
 * Reads the puzzles feed XML, keeping the bookmark flags of puzzles already known by key.
 */
interface XmlPuzzleParser {
    fun parseFeed(rssXml: String, existingPuzzles: HashMap<String, Puzzle>?): List<Puzzle>?
}
