package com.sollario.livesdk.util

import com.sollario.livesdk.data.model.Puzzle

/** Parses the puzzles feed XML; existing puzzles (by key) give the bookmark flags. */
interface XmlPuzzleParser {
    fun parseFeed(rssXml: String, existingPuzzles: HashMap<String, Puzzle>?): List<Puzzle>?
}
