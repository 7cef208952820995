/*
 * Holds the display, media and sharing fields for one article card, and derives from them a sized
 * video URL, a URL-encoded identifier, a feed-relative identifier and an ArticleShare for sharing.
 */
package com.sollario.livesdk.data.model

import com.sollario.livesdk.Shareable
import com.sollario.livesdk.util.ArticleShare

import java.net.URLEncoder

data class ArticleCardData constructor(
    var articleId: String,
    var bookmarkType: String,
    var articleFeedGuid: String,
    var articleHeadline: String,
    var shareLink: String,
    var sectionName: String,
    var imageURL: String?,
    var publishedDate: String?,
    var audio: String?,
    var isBookmarked: Boolean = false,
    var audioLength: Float? = 0f,
    var artist: String = "",
    var videoId: String? = "",
    var videoURL: String? = "",
    var cardInfo: CardInfo?,
    var itemIndex: Int? = 0,
    var entitlements: List<String>? = emptyList(),
    var byline: String? = "",
    var author: String? = "",
    var authorImage: String? = "",
    var showAuthorPicture: Boolean = false,
    val showAuthorName: Boolean = false,
    val showReadMore: Boolean = true,
    val category: String? = "",
    val contentAccessLevel: String? = "",
    val webUrl: String = "",
    var headlineStyle: String? = "",
    var sectionNameStyle: String? = "",
    var authorsNameStyle: String? = "",
    var storySnippetStyle: String? = ""

): Shareable {
    fun getVideoUrl(width: Float): String {
        if (videoURL.isNullOrBlank()) {
            return ""
        }

        // Height is nine sixteenths of the width; a width of 320 appends
        // "&h=180.0&w=320.0&zoom=3", since Float values print with a decimal part.
        return "${videoURL}" +
                "&h=" + ((9 * width) / 16) +
                "&w=" + width +
                "&zoom=3"
    }

    // URL-encoded share link, falling back to the section's feed guid
    fun getUniqueId():String {
        // If both the share link and the feed guid are blank, this encodes an empty string and
        // returns "".
        return URLEncoder.encode(
            if (shareLink.isNotBlank()) shareLink
            else
            if (!cardInfo?.section?.feedGuid.isNullOrBlank()) cardInfo?.section?.feedGuid.toString()
                else "", "UTF-8"
        )
    }

    fun getFeedUniqueId():String{
        // Removes every occurrence of the feed guid, so "abc-123" with guid "abc-" becomes "123".
        return this.articleId.replace(this.articleFeedGuid, "")
    }

    override fun toArticleShare(): ArticleShare{
        // Uses isEmpty rather than isBlank, so a whitespace-only share link is kept, unlike in
        // getUniqueId; entitlements render as List.toString, such as "[a, b]".
        return ArticleShare(
                articleHeadline,
                if(shareLink.isEmpty()) videoURL ?: "" else shareLink,
                sectionName,
                articleId,
                entitlements?.toString() ?: "",
                byline ?: "",
                publishedDate ?: "",
                "false")
    }
}
