package com.sollario.livesdk.util

import com.sollario.livesdk.data.model.RssFeedModel

/**
 * Reads a podcast's RSS text: the channel first, then its episodes.
 */
interface XmlPodcastParser {
    fun parseFeed(rssXml: String): List<RssFeedModel>
}
