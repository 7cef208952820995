package com.sollario.livesdk.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sollario.livesdk.article.ImagesItem
import com.sollario.livesdk.article.VideoItem
import com.sollario.livesdk.data.model.CardInfo

/**
 * One cached feed article. The key `unique` joins the article id and its feed guid, so the same
 * article in two feeds is two rows.
 */
@Entity(tableName = "article")
data class ArticleEntity(
    @PrimaryKey
    @ColumnInfo(name = "unique", defaultValue = "")
    var uniqueKey: String,
    var articleId: String?,
    val articleFeedGuid: String?,
    val articleHeadline: String?,
    val imageURL: String?,
    val publishedDate: String?,
    val audio: String?,
    val audioLength: Float?,
    val author: String?,
    val byline: String?,
    val itemIndex: Int?,
    val videos: List<VideoItem>?,
    val entitlements: List<String>?,
    val shareLink: String?,
    val contentAccessLevel: String?,
    val textDescription: String?,
    val description: String?,
    var bookmarkStatus: Boolean = false,
    val images: List<ImagesItem>?,
    val cardInfo: CardInfo?,
    val category: String?,
    @ColumnInfo(defaultValue = "")
    val bookmarkType: String = "",
    @ColumnInfo(defaultValue = "")
    val authorImage: String?,
    val twitterHandle: String?,
    val authorEmail: String? = null,
    val label: String? = null,
    val subheadline: String?
)
