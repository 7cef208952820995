/*
 * Turns a puzzles feed XML string into a list of Puzzle objects in one forward pass of an
 * XmlPullParser. Start tags create per-game lists or store element text in local variables for the
 * game being read. End tags attach a finished technology, trim lists and, at the end of a game
 * element, build a Puzzle and reset every local. After the pass, puzzles whose platform does not
 * name the current device type are removed, and any throwable ends parsing early.
 */
package com.sollario.livesdk.util

import android.text.TextUtils
import com.sollario.livesdk.data.entity.PuzzleImage
import com.sollario.livesdk.data.entity.Technology
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.utilities.DeviceUtils
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Implementation class for parsing an xml string of the puzzles feed
 */
open class XmlPuzzleParserImpl : XmlPuzzleParser {

    /**
     * Tag names are matched against xpp.name with exact, case-sensitive string equality in the
     * when branches.
     */
    companion object {
        protected const val TAG_NAME = "name"
        protected const val TAG_TECHNOLOGY = "technology"
        protected const val TAG_KEY = "key"
        protected const val TAG_CATEGORY = "category"
        protected const val TAG_PLATFORM = "platform"
        protected const val TAG_DESC_SHORT = "short-description"
        protected const val TAG_DESC_LONG = "long-description"
        protected const val TAG_CONTENT_TYPE = "content-type"
        protected const val TAG_URL = "url"
        protected const val TAG_ARENA_URL = "arenaUrl"
        protected const val TAG_HEIGHT = "height"
        protected const val TAG_WIDTH = "width"
        protected const val TAG_PROGRAMMING_TECH = "programming-technology"
        protected const val TAG_IMAGES = "images"
        protected const val TAG_IMAGE = "image"
        protected const val TAG_SCREENSHOTS = "screenshots"
        protected const val TAG_SCREENSHOT = "screenshot"
        protected const val TAG_CATEGORIES = "categories"
        protected const val TAG_TECHNOLOGIES = "technologies"
        protected const val TAG_START_END = "game"
    }

    /**
     * Parses the XML RSS feed string of the Puzzles API
     *
     * @param rssXml          XML string to parse
     *
     * @return  List of parsed puzzles; on a parse error the puzzles parsed so far
     */

    @Suppress("ComplexMethod", "DuplicatedCode")
    override fun parseFeed(
        rssXml: String,
        existingPuzzles: HashMap<String, Puzzle>?
    ): List<Puzzle>? {

        // Declared outside the try so the catch path can still return it. It is null if the
        // failure happens before the list is created; otherwise it holds the puzzles added so far,
        // without the platform filter.
        var parseGames: ArrayList<Puzzle>? = null
        try {
            // Per-game state, cleared at each game end tag. A field whose tag does not appear
            // inside a game stays null in that game's Puzzle.
            var parseGameName: String? = null
            var parseGameKey: String? = null
            var parseGameContentType: String? = null
            var parseGameShortDescription: String? = null
            var parseGameLongDescription: String? = null
            var parseGamePlatform: String? = null
            var parseGamePuzzleImages: ArrayList<PuzzleImage>? = null
            var parseGameScreenshots: ArrayList<PuzzleImage>? = null
            var parseGameCategories: ArrayList<String?>? = null
            var parseGameTechnologies: ArrayList<Technology>? = null
            // Technology being filled. The arenaUrl, url, height, width and programming-technology
            // tags write into it only while it is non-null, so before a game's first technology
            // start tag they are dropped.
            var parseGameTechnology: Technology? = null
            val factory = XmlPullParserFactory.newInstance()
            val xpp = factory.newPullParser()
            xpp.setInput(StringReader(rssXml))
            var eventType = xpp.eventType
            parseGames = ArrayList()
            val calendar = Calendar.getInstance()
            // Uses the device's default locale, and every puzzle from this call gets the same
            // year-month-day string.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dateToday = format.format(calendar.time)
            // nextText leaves the parser on that element's END_TAG, and the next() at the bottom
            // skips past it. Text-valued tags therefore never reach the END_TAG branch, which
            // handles none of them anyway.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // The continue skips the next() at the bottom of the loop, so advancing here
                    // keeps the loop from seeing the same event forever.
                    when (xpp.name ?: run {
                        eventType = xpp.next()
                        continue
                    }) {
                        // A fresh Technology is created for each technology start tag; it joins
                        // the game's list only at its end tag.
                        TAG_TECHNOLOGY -> parseGameTechnology = Technology()
                        TAG_ARENA_URL -> parseGameTechnology?.arenaUrl =
                            xpp.nextText()
                        TAG_HEIGHT -> {
                            val stringHeight = xpp.nextText()
                            // isDigitsOnly rejects signs and spaces, so "480" sets 480 while "-1"
                            // or " 480" leaves height unset. A digit string beyond Int range makes
                            // toInt throw, which ends the whole parse through the catch.
                            if (stringHeight.isNotEmpty() && TextUtils.isDigitsOnly(stringHeight)) {
                                parseGameTechnology?.height = stringHeight.toInt()
                            }
                        }
                        // Screenshot and image tags are collected only after their container start
                        // tag in the same game, because the list is null until then.
                        TAG_SCREENSHOTS -> parseGameScreenshots = ArrayList()
                        TAG_SCREENSHOT -> parseGameScreenshots?.add(
                            parseImage(xpp)
                        )
                        TAG_IMAGES -> parseGamePuzzleImages = ArrayList()
                        // parseImage only reads attributes and does not advance, so the image's
                        // own END_TAG still passes through the loop.
                        TAG_IMAGE -> parseGamePuzzleImages?.add(
                            parseImage(xpp)
                        )
                        TAG_KEY -> parseGameKey = xpp.nextText()
                        TAG_NAME -> parseGameName = xpp.nextText()
                        TAG_URL -> parseGameTechnology?.url =
                            xpp.nextText()
                        // Categories are added only after a categories start tag has created the
                        // list for this game.
                        TAG_CATEGORY -> parseGameCategories?.add(xpp.nextText())
                        TAG_WIDTH -> {
                            val stringWidth = xpp.nextText()
                            if (stringWidth.isNotEmpty() && TextUtils.isDigitsOnly(stringWidth)) {
                                parseGameTechnology?.width = stringWidth.toInt()
                            }
                        }
                        TAG_PROGRAMMING_TECH -> parseGameTechnology?.programmingTechnology =
                            xpp.nextText()
                        TAG_DESC_LONG -> parseGameLongDescription =
                            xpp.nextText()
                        TAG_CONTENT_TYPE -> parseGameContentType =
                            xpp.nextText()
                        TAG_TECHNOLOGIES -> parseGameTechnologies = ArrayList()
                        TAG_CATEGORIES -> parseGameCategories = ArrayList()
                        TAG_PLATFORM -> parseGamePlatform = xpp.nextText()
                        TAG_DESC_SHORT -> parseGameShortDescription =
                            xpp.nextText()
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    when (xpp.name ?: run {
                        eventType = xpp.next()
                        continue
                    }) {
                        // A technology whose game had no technologies start tag is not kept,
                        // because the target list is null.
                        TAG_TECHNOLOGY -> if (parseGameTechnology != null) {
                            parseGameTechnologies?.add(parseGameTechnology)
                        }
                        TAG_IMAGES -> parseGamePuzzleImages?.trimToSize()
                        TAG_SCREENSHOTS -> parseGameScreenshots?.trimToSize()
                        TAG_START_END -> {
                            // Only a game with a key becomes a Puzzle. Its fields are whatever the
                            // matching tags inside this game set.
                            if (parseGameKey != null) {
                                // The bookmark state is carried over from the existing puzzle with
                                // the same key. It is false when the map is null or the key is
                                // absent.
                                val bookmarked: Boolean = existingPuzzles?.get(parseGameKey)?.bookmarkStatus ?: false
                                val puzzle = Puzzle(
                                    parseGameName,
                                    parseGameKey,
                                    parseGameContentType,
                                    parseGameShortDescription,
                                    parseGameLongDescription,
                                    parseGamePlatform,
                                    parseGamePuzzleImages,
                                    parseGameScreenshots,
                                    parseGameCategories,
                                    parseGameTechnologies,
                                    bookmarked,
                                    dateToday
                                )
                                parseGames?.add(puzzle)
                            }
                            // Resetting here stops the next game from inheriting this game's
                            // values, including lists that are never recreated for it.
                            parseGameName = null
                            parseGameKey = null
                            parseGameContentType = null
                            parseGameShortDescription = null
                            parseGameLongDescription = null
                            parseGamePlatform = null
                            parseGamePuzzleImages = null
                            parseGameScreenshots = null
                            parseGameCategories = null
                            parseGameTechnologies = null
                            parseGameTechnology = null
                        }
                        TAG_TECHNOLOGIES -> parseGameTechnologies?.trimToSize()
                    }
                }
                eventType = xpp.next()
            }

            // The check uses substring matching, and a null platform is always kept. On a phone,
            // "tablet" is removed while "phone,tablet" or "smartphone" stays. On a tablet, "phone"
            // is removed.
            val isPhone = DeviceUtils.isPhone(ReaderManagerInstance.getInstance().applicationContext)

            // Drop puzzles whose platform does not match the current device type
            parseGames?.removeIf { puzzle ->
                val platform = puzzle.platform
                (platform != null && !platform.contains("phone") && isPhone) || (platform != null && !platform.contains("tablet") && !isPhone)
            }
        } catch (t: Throwable) {
            // Any Throwable, including XML syntax errors and number conversion failures, stops the
            // loop. The method then returns whatever was collected before the failure.
            t.printStackTrace()
        }
        return parseGames
    }

    /**
     * Reads the width, height, url, key and name attributes of the current image or screenshot
     * start tag. A missing or non-numeric width or height throws, which propagates to parseFeed
     * and ends its loop through the catch.
     */
    protected open fun parseImage(xpp: XmlPullParser): PuzzleImage {
        val width = xpp.getAttributeValue(null, "width").toInt()
        val height = xpp.getAttributeValue(null, "height").toInt()
        val url = xpp.getAttributeValue(null, "url")
        val key = xpp.getAttributeValue(null, "key")
        val name = xpp.getAttributeValue(null, "name")

        return PuzzleImage(width, height, url, key, name)
    }
}
