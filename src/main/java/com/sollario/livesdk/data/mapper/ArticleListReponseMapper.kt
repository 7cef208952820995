/*
 * Turns an ArticleListResponse into ArticlesItem lists or ArticleEntity rows, optionally tagging
 * each one with a feed GUID. Each implemented path first checks for a non-empty article list and
 * otherwise returns an empty list. It then derives the image URL from the first image's thumbnail.
 * The model paths mutate the response's own items in place and return those same objects, now with
 * imageURL (and the feed GUID) filled in.
 */
package com.sollario.livesdk.data.mapper

import com.sollario.livesdk.article.ArticleListResponse
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.entity.ArticleEntity
import com.sollario.livesdk.util.EntityMapper
import kotlin.random.Random

class ArticleListReponseMapper : EntityMapper<ArticleListResponse, List<ArticlesItem>> {

    override fun mapEntityToModel(model: ArticleListResponse): List<ArticlesItem> {
        // imageURL is overwritten on every non-null item with the first image's thumbnail when
        // present, and otherwise with an empty string, so items without images end up with ""
        // rather than null.
        model.articles?.takeIf { it.isNotEmpty() }?.let { articles ->
            articles.forEach { item ->
                item?.imageURL =
                    if (!item?.images.isNullOrEmpty()) {
                        if (item!!.images!![0]!!.thumbnailImage != null) item.images!![0]!!.thumbnailImage!! else ""
                    } else ""
            }
            // Null entries are dropped from the result.
            @Suppress("UNCHECKED_CAST")
            return articles.filterNotNull()
        }
        return listOf()
    }

    override fun mapModelToEntity(model: List<ArticlesItem>): ArticleListResponse {
        TODO("Not yet implemented")
    }

    /**
     * Works like the single-argument version but also stamps feedGuid onto every non-null item;
     * null entries are left out of the returned list.
     */
    fun mapEntityToModel(model: ArticleListResponse, feedGuid: String): List<ArticlesItem> {
        model.articles?.takeIf { it.isNotEmpty() }?.let { articles ->
            articles.forEach { item ->
                item?.imageURL = item?.images.takeIf {
                    !item?.images.isNullOrEmpty()
                }?.get(0)?.thumbnailImage.orEmpty()

                item?.articleFeedGuid = feedGuid
            }

            val model = model.articles!!.filter { it != null }.map { it!! }

            return model
        }
        return listOf()
    }

    /**
     * Null entries are not dropped here: each becomes an entity with a random key, an empty
     * headline and zero audio length. itemIndex is the position in the raw list with nulls
     * counted, so for [a, null, b] b gets index 2. The key is the bare uniqueID, without the feed
     * GUID that ArticleEntityMapper appends.
     */
    fun mapModelToEntity(model: ArticleListResponse, feedGuid: String): List<ArticleEntity> {
        model.articles?.takeIf { it.isNotEmpty() }?.let { articles ->

            return articles.mapIndexed { index, article ->

                val imageUrl = article?.images.takeIf {
                    !it.isNullOrEmpty()
                }?.get(0)?.thumbnailImage.orEmpty()

                ArticleEntity(
                    uniqueKey = article?.uniqueID ?: "urn:uuid:" + Random.nextInt(1000000),
                    articleId = article?.uniqueID,
                    articleFeedGuid = feedGuid,
                    articleHeadline = article?.headline ?: "",
                    imageURL = imageUrl,
                    publishedDate = if (article?.publishDateTime.isNullOrEmpty()) article?.lastUpdatedDateTime else article?.publishDateTime,
                    audio = article?.audioFile,
                    audioLength = article?.audioLength ?: 0f,
                    author = article?.author,
                    byline = article?.byline,
                    videos = article?.videos,
                    entitlements = article?.entitlements,
                    // Missing card display flags default to true on the shared CardInfo instance
                    cardInfo = article?.cardInfo?.apply {
                        // Only null flags change: an explicit false stays false, while a null
                        // becomes true.
                        showImage = showImage ?: true
                        showSectionName = showSectionName ?: true
                        showHeadline = showHeadline ?: true
                        showListenIcon = showListenIcon ?: true
                        showBookmarkIcon = showBookmarkIcon ?: true
                        showShareIcon = showShareIcon ?: true
                    },
                    shareLink = article?.shareLink,
                    contentAccessLevel = article?.contentAccessLevel,
                    textDescription = article?.textDescription,
                    description = article?.description,
                    itemIndex = index,
                    images = article?.images,
                    authorImage = article?.authorImage,
                    twitterHandle = article?.twitterHandle,
                    category = article?.category,
                    authorEmail = article?.authorEmail,
                    subheadline = article?.subHeadline
                )
            }
        }
        return listOf()
    }

}
