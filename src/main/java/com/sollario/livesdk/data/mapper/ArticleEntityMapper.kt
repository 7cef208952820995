/*
 * Converts between the stored ArticleEntity row and the ArticlesItem model, field by field in both
 * directions. mapModelToEntity builds the stored key and normalises nullable values, and
 * mapEntityToModel rebuilds the item. mapToEntityList applies mapEntityToModel across a list of
 * stored rows.
 */
package com.sollario.livesdk.data.mapper

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.entity.ArticleEntity
import com.sollario.livesdk.util.EntityMapper

/**Data <-> Domain layer**/
class ArticleEntityMapper : EntityMapper<ArticleEntity, ArticlesItem> {
    override fun mapEntityToModel(model: ArticleEntity): ArticlesItem {
        // Arguments are positional, so their order must match the ArticlesItem constructor
        // exactly. The null slots are fields the entity does not store, and moving a parameter in
        // ArticlesItem would silently shift values between fields of the same type.
        return ArticlesItem(
            model.uniqueKey,
            model.description,
            null,
            model.textDescription,
            model.images,
            model.contentAccessLevel,
            model.videos,
            null,
            model.articleHeadline,
            model.entitlements,
            model.itemIndex,
            model.cardInfo,
            model.author,
            model.authorImage,
            model.byline,
            model.twitterHandle,
            model.shareLink,
            model.audioLength,
            model.audio,
            model.publishedDate,
            null,
            model.bookmarkStatus,
            model.category,
            null,
            null,
            model.authorEmail,
            model.label,
            model.subheadline,
            model.articleFeedGuid,
            model.imageURL,
            model.bookmarkType
        )
    }

    override fun mapModelToEntity(model: ArticlesItem): ArticleEntity {
        // The key joins the article ID with its feed GUID, so the same ID under two feeds gives
        // two different keys. publishedDate falls back to lastUpdatedDateTime when publishDateTime
        // is null or empty; for example, "" takes the update time. A null bookmarkStatus is stored
        // as false.
        return ArticleEntity(
            uniqueKey = model.uniqueID + model.articleFeedGuid,
            articleId = model.uniqueID,
            articleFeedGuid= model.articleFeedGuid ?: "",
            articleHeadline = model.headline ?: "",
            imageURL = model.imageURL,
            publishedDate = if (model.publishDateTime.isNullOrEmpty()) model.lastUpdatedDateTime else model.publishDateTime,
            audio = model.audioFile,
            audioLength = model.audioLength,
            author = model.author,
            authorImage = model.authorImage,
            byline = model.byline,
            cardInfo = model.cardInfo,
            videos = model.videos,
            entitlements = model.entitlements,
            shareLink = model.shareLink,
            category = model.category,
            contentAccessLevel = model.contentAccessLevel,
            description = model.description,
            textDescription = model.textDescription,
            bookmarkStatus = model.bookmarkStatus == true,
            itemIndex = model.itemIndex,
            images = model.images,
            bookmarkType = model.bookmarkType,
            twitterHandle = model.twitterHandle,
            label = model.label,
            authorEmail = model.authorEmail,
            subheadline = model.subHeadline
        )
    }


    /**
     * Builds a fresh ArrayList of items in the same order as the input rows; an empty input gives
     * an empty list.
     */
    fun mapToEntityList(articles: List<ArticleEntity>): ArrayList<ArticlesItem> {
        return articles.mapTo(ArrayList(), { mapEntityToModel(it) })
    }
}
