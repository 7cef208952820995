/*
 * Holds one article parsed by Gson from feed JSON, where each annotation names the JSON key and
 * `alternate` accepts a second spelling. It implements Shareable by copying its fields into an
 * ArticleShare. The image URL is resolved on demand: a value set explicitly wins over the first
 * entry of `images`. Two identifier methods build keys: one from the URL-encoded share link or the
 * section's feed GUID, and one from `uniqueID` with the article's feed GUID removed.
 */
package com.sollario.livesdk.article

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.sollario.livesdk.Shareable
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.util.ArticleShare
import java.net.URLEncoder

/**
 * Every field is nullable, so readers must still handle null where a default is declared, because
 * an explicit JSON null replaces that default.
 */
data class ArticlesItem(

    @SerializedName("UniqueID")
    val uniqueID: String? = "",

    @SerializedName("Description")
    val description: String? = "",

    @SerializedName("DescriptionNoScript")
    val descriptionNoScript: String? = "",

    @SerializedName("TextDescription")
    val textDescription: String? = "",

    @SerializedName("Images")
    val images: List<ImagesItem>? = emptyList(),

    @SerializedName("ContentAccessLevel")
    val contentAccessLevel: String? = "",

    @SerializedName("Videos")
    val videos: List<VideoItem>? = null,

    @SerializedName("Related")
    val related: List<Any?>? = null,

    @SerializedName("Headline")
    val headline: String? = "",

    @SerializedName("Entitlements")
    val entitlements: List<String>? = emptyList(),

    @SerializedName("itemIndex")
    val itemIndex: Int? = null,

    @SerializedName("CardInfo")
    val cardInfo: CardInfo? = null,

    @SerializedName("Author")
    val author: String? = "",

    @SerializedName("AuthorImage")
    val authorImage: String? = "",

    @SerializedName("Byline")
    val byline: String? = "",

    @SerializedName("TwitterHandle")
    val twitterHandle: String? = "",

    @SerializedName(value = "Share Link", alternate = ["ShareLink"])
    val shareLink: String? = "",

    @SerializedName("AudioLength")
    val audioLength: Float? = 0f,

    @SerializedName("AudioFile")
    val audioFile: String? = "",


    @SerializedName("PublishDateTime")
    var publishDateTime: String? = "",

    @SerializedName("Last Updated")
    var lastUpdatedDateTime: String? = "",

    @SerializedName("bookmarkStatus")
    var bookmarkStatus: Boolean? = false,

    @SerializedName("Category")
    var category: String? = "",

    @SerializedName("webViewURL")
    var webViewURL: String? = "",

    @SerializedName("webViewHeight")
    var webViewHeight: String? = "",

    @SerializedName("AuthorEmail")
    var authorEmail: String? = "",

    @SerializedName("Label", alternate = ["Section"])
    var label: String? = "",

    @SerializedName("SubHeadline")
    var subHeadline: String? = "",

    var articleFeedGuid: String? = null,
    private var explicitImageURL: String? = null,
    val bookmarkType: String = ""
) : Shareable {

    // Falls back to the first image when no explicit image URL is set
    var imageURL: String?
        get() {
            // TextUtils.isEmpty treats null and "" alike, so an empty string stored here also
            // falls through to the first image.
            return if (!TextUtils.isEmpty(explicitImageURL)) {
                explicitImageURL
            } else {
                images?.firstOrNull()?.image
            }
        }
        // Setting null or "" brings back the fallback to `images` in the getter.
        set(url) {
            explicitImageURL = url
        }

    // Nulls become empty strings, and `entitlements` is rendered with List.toString, so ["a","b"]
    // becomes "[a, b]"; `dfpContentStatus` is always empty and `hideDate` is always "false".
    override fun toArticleShare(): ArticleShare {
        return ArticleShare(
            headline = this.headline ?: "",
            shareLink = this.shareLink ?: "",
            dfpContentStatus = "",
            uniqueID = this.uniqueID ?: "",
            entitlements = this.entitlements?.toString() ?: "",
            byline = this.byline ?: "",
            publishDateTime = this.publishDateTime ?: "",
            hideDate = "false"
        )
    }

    // URL-encoded share link, falling back to the section's feed GUID
    public fun getUniqueId() : String {
        // Form-style encoding is used, so "a/b c" comes out as "a%2Fb+c".
        return URLEncoder.encode(
            if(shareLink.isNullOrBlank()){
                if (!cardInfo?.getSection()?.feedGuid?.toString().isNullOrBlank())
                    cardInfo?.getSection()?.feedGuid?.toString() ?: ""
                else
                    ""
            } else {
                shareLink
            }, "UTF-8")
    }

    public fun getFeedUniqueId() : String {
        if(articleFeedGuid != null){
            // replace removes every occurrence of the GUID. For example, "feed1-42" with GUID
            // "feed1" gives "-42". The fallbacks run only when `uniqueID` is null.
            return uniqueID?.replace(articleFeedGuid ?: "", "") ?: uniqueID ?: getUniqueId()
        }
        // Without a feed GUID, `uniqueID` is returned unencoded, even when it is empty.
        return uniqueID ?: getUniqueId()
    }
}
