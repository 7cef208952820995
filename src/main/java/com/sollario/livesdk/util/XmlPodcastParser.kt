package com.sollario.livesdk.util

import com.sollario.livesdk.data.model.RssFeedModel

/** Parses a podcast RSS feed: the channel first, then its items. */
interface XmlPodcastParser {
    fun parseFeed(rssXml: String): List<RssFeedModel>
}
