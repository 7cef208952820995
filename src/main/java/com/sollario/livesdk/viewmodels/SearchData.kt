package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.Shareable
import com.sollario.livesdk.article.ImagesItem
import com.sollario.livesdk.article.VideoItem
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.util.ArticleShare

/**
 * One article found by the search (SearchEntityMapper makes it from an ArticlesItem). Its
 * [uniqueId] is the key its bookmark and its stored copy (StoreSearchResultIntoDatabaseUsecase)
 * go under.
 */
data class SearchData(
    val uniqueID: String? = "",
    val author: String? = "",
    val articleFeedGuid: String? = null,
    val headline: String? = "",
    val audioFile: String? = "",
    val publishDateTime: String? = "",
    val description: String? = "",
    val textDescription: String? = "",
    val audioLength: Float? = 0f,
    val images: List<ImagesItem>? = emptyList(),
    val cardInfo: CardInfo? = null,
    val shareLink: String? = "",
    var bookmarkStatus: Boolean = false,
    val entitlements: List<String>? = emptyList(),
    val byline: String? = "",
    val imageURL: String? = "",
    val itemIndex: Int? = null,
    val authorImage: String? = "",
    val twitterHandle: String? = "",
    val category: String? = "",
    val videos: List<VideoItem>? = null,
    val contentAccessLevel: String? = "",
    val bookmarkType: String = ""
) : Shareable {

    /** The article's own id, or its share link when it has none. */
    val articleId: String
        get() = if (uniqueID.isNullOrEmpty()) shareLink ?: "" else uniqueID

    /** The bookmark key: the article id within its feed. */
    val uniqueId: String
        get() = articleId + (articleFeedGuid ?: "")

    /** The article id without its feed guid. */
    val feedUniqueId: String
        get() = articleFeedGuid?.let { articleId.replace(it, "") }?.ifEmpty { articleId } ?: articleId

    /** The section the article was published in. */
    val section: String?
        get() = cardInfo?.section?.sectionName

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
