package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.Shareable
import com.sollario.livesdk.article.ImagesItem
import com.sollario.livesdk.article.VideoItem
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.util.ArticleShare
import java.net.URLEncoder

/**
 * One article of the search results, as the search screen shows it; bookmarkStatus is flipped by
 * the screen.
 */
data class SearchData(
    val uniqueID: String? = null,
    val author: String? = null,
    val articleFeedGuid: String? = null,
    val headline: String? = null,
    val audioFile: String? = null,
    val publishDateTime: String? = null,
    val description: String? = null,
    val textDescription: String? = null,
    val audioLength: Float? = null,
    val images: List<ImagesItem>? = null,
    val cardInfo: CardInfo? = null,
    val shareLink: String? = null,
    var bookmarkStatus: Boolean = false,
    val entitlements: List<String>? = null,
    val byline: String? = null,
    val imageURL: String? = null,
    val itemIndex: Int? = null,
    val authorImage: String? = null,
    val twitterHandle: String? = null,
    val category: String? = null,
    val videos: List<VideoItem>? = null,
    val contentAccessLevel: String? = null,
    val bookmarkType: String = ""
) : Shareable {
    /** The name of the section the article's feed belongs to. */
    val section: String? get() = cardInfo?.section?.sectionName

    /** The URL-encoded share link, or the section's feed guid without one (as for feed articles). */
    val uniqueId: String
        get() = URLEncoder.encode(if (shareLink.isNullOrBlank()) cardInfo?.section?.feedGuid ?: "" else shareLink, "UTF-8")

    val articleId: String get() = uniqueId

    val feedUniqueId: String get() = uniqueID ?: uniqueId

    override fun toArticleShare(): ArticleShare = ArticleShare(
        headline = headline ?: "",
        shareLink = shareLink ?: "",
        dfpContentStatus = "",
        uniqueID = uniqueID ?: "",
        entitlements = entitlements?.toString() ?: "",
        byline = byline ?: "",
        publishDateTime = publishDateTime ?: "",
        hideDate = "false"
    )
}
