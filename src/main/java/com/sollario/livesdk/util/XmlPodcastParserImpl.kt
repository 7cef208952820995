package com.sollario.livesdk.util

import android.util.Log
import com.sollario.livesdk.data.model.RssFeedModel
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class XmlPodcastParserImpl: XmlPodcastParser {
    /**
     * The returned list starts with the channel record, followed by each episode in document
     * order.
     */
    override fun parseFeed(rssXml: String): List<RssFeedModel> {
        /**
         * Here we pass the rssXml string through the XMLPullParserFactory
         * This class gives us an iterator that traverses all the elements in the XML
         */
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        parser.setInput(StringReader(rssXml))

        /**
         * Now we have a parser and a list of items which we will populate
         * so lets start going over the elements one by one
         */
        var eventType = parser.eventType
        val items = arrayListOf<RssFeedModel>()
        var currentItem: RssFeedModel? = null
        var thisChannel: RssFeedModel? = null

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (parser.name == "channel") {
                        thisChannel = RssFeedModel()
                    }

                    // Channel fields are read only until the channel record is added to items at
                    // its "url" tag. After that items is never empty, so later title and
                    // description tags go only to episodes.
                    if (items.size == 0) {
                        when (parser.name) {
                            "title" -> thisChannel!!.title = parser.nextText()
                            "url" -> items.add(thisChannel!!.apply {
                                // Requests smaller artwork by rewriting w=3000 and h=3000 in the
                                // URL to 300.
                                image = parser.nextText().let {
                                    it.replace("w=3000", "w=300")
                                        .replace("h=3000", "h=300")
                                }
                            })

                            "description" -> thisChannel!!.description = parser.nextText()
                        }
                    }
                    // Each "item" start replaces currentItem with a blank record, so tags before
                    // the first item never land on an episode. Enclosure reads its url attribute
                    // because that element carries no text, while nextText() consumes up to the
                    // matching end tag.
                    if (parser.name == "item") {
                        /**
                         * We need to make a new blank RssFeed.Item
                         * The `title` and `link` properties both exist in the channel and items
                         * elements, We are now is the items tag so if we read "title" we want it to go
                         * in this item
                         */
                        currentItem = RssFeedModel()
                    } else if (currentItem != null) {
                        /**
                         * The current item is not null, which means the tag we are reading
                         * has to be for this item not for the parent feed
                         */
                        when (parser.name) {
                            "guid" -> currentItem.guid = parser.nextText().trim()
                            "link" -> currentItem.link = parser.nextText()
                            "title" -> currentItem.title = parser.nextText()
                            "description" -> currentItem.description = parser.nextText()
                            "content:encoded" -> currentItem.contentEncoded = parser.nextText()
                            "pubDate" -> currentItem.pubdate = parser.nextText()
                            "enclosure" -> currentItem.enclosure = parser.getAttributeValue(null, "url")
                            "itunes:author" -> currentItem.itunesAuthor = parser.nextText()
                            "itunes:duration" -> currentItem.itunesDuration = parser.nextText()
                            "itunes:subtitle" -> currentItem.itunesSubtitle = parser.nextText()
                            "itunes:summary" -> currentItem.itunesSummary = parser.nextText()
                            "itunes:episodeType" -> currentItem.itunesEpisodeType = parser.nextText()

                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    /**
                     * When reach the ending tag and the name of the tag is "item" we have reached
                     * an end else we can safely ignore it and move onto the next tag
                     */
                    if (parser.name == "item" && currentItem != null) {
                        // Clearing currentItem stops tags between items from being written to the
                        // finished record.
                        items.add(currentItem)
                        currentItem = null
                    }
                }
            }
            /**
             * Now we move onto the next event
             */
            eventType = parser.next()
        }

        /**
         * And finally once we have parsed everything
         * we can return the list
         */
        Log.d("Items", items.size.toString())
        return items
    }
}
