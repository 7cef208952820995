package com.sollario.livesdk.data.model

/**
 * One record of a podcast RSS feed: the channel or an episode.
 */
class RssFeedModel {
    var title: String? = null
    var image: String? = null
    var description: String? = null
    var guid: String? = null
    var link: String? = null
    var contentEncoded: String? = null
    var pubdate: String? = null
    var enclosure: String? = null
    var itunesAuthor: String? = null
    var itunesSubtitle: String? = null
    var itunesDuration: String? = null
    var itunesSummary: String? = null
    var itunesEpisodeType: String? = null
}
