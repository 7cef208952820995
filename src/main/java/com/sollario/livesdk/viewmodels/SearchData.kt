package com.sollario.livesdk.viewmodels

import com.google.gson.annotations.SerializedName
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.article.ImagesItem
import com.sollario.livesdk.article.VideoItem
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.util.ArticleShare
import java.net.URLEncoder

/**
 * One article of the search results, as the search screen shows it; bookmarkStatus is flipped by
 * the screen. Its JSON, which opens the article viewer, takes ArticlesItem's keys.
 */
data class SearchData(
    @SerializedName("UniqueID") val uniqueID: String? = null,
    @SerializedName("Author") val author: String? = null,
    val articleFeedGuid: String? = null,
    @SerializedName("Headline") val headline: String? = null,
    @SerializedName("AudioFile") val audioFile: String? = null,
    @SerializedName("PublishDateTime") val publishDateTime: String? = null,
    @SerializedName("Description") val description: String? = null,
    @SerializedName("TextDescription") val textDescription: String? = null,
    @SerializedName("AudioLength") val audioLength: Float? = null,
    @SerializedName("Images") val images: List<ImagesItem>? = null,
    @SerializedName("CardInfo") val cardInfo: CardInfo? = null,
    @SerializedName("Share Link") val shareLink: String? = null,
    var bookmarkStatus: Boolean = false,
    @SerializedName("Entitlements") val entitlements: List<String>? = null,
    @SerializedName("Byline") val byline: String? = null,
    val imageURL: String? = null,
    val itemIndex: Int? = null,
    @SerializedName("AuthorImage") val authorImage: String? = null,
    @SerializedName("TwitterHandle") val twitterHandle: String? = null,
    @SerializedName("Category") val category: String? = null,
    @SerializedName("Videos") val videos: List<VideoItem>? = null,
    @SerializedName("ContentAccessLevel") val contentAccessLevel: String? = null,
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
