/*
 * Translates article records into the search screen's SearchData and back, copying most fields one
 * to one. The two directions are not exact inverses. On the way to SearchData, the feed guid,
 * date, bookmark flag and image URL come from other fields or defaults, so a round trip can change
 * them.
 */
package com.sollario.livesdk.screens.searchscreen

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.util.EntityMapper
import com.sollario.livesdk.viewmodels.SearchData

/**
 * Holds no state, so a single instance can map any number of items in either direction.
 */
class SearchEntityMapper : EntityMapper<ArticlesItem, SearchData>{
    /**
     * The date falls back to lastUpdatedDateTime when publishDateTime is null or empty, so an
     * article with an empty publish time shows its last-updated time instead. A null
     * bookmarkStatus becomes false. articleFeedGuid is taken from uniqueID rather than any feed
     * guid on the source, and imageURL is always set empty.
     */
    override fun mapEntityToModel(model: ArticlesItem): SearchData = SearchData(
        uniqueID = model.uniqueID,
        author = model.author,
        articleFeedGuid = model.uniqueID,
        headline =  model.headline,
        audioFile =  model.audioFile,
        publishDateTime = if(model.publishDateTime?.isNotEmpty() == true) model.publishDateTime else model.lastUpdatedDateTime,
        description = model.description,
        textDescription = model.textDescription,
        audioLength = model.audioLength,
        images = model.images,
        cardInfo = model.cardInfo,
        shareLink = model.shareLink,
        bookmarkStatus =  model.bookmarkStatus?:false,
        entitlements =  model.entitlements,
        byline = model.byline,
        imageURL = "",
        itemIndex = model.itemIndex,
        authorImage =   model.authorImage,
        twitterHandle =  model.twitterHandle,
        category = model.category,
        videos = model.videos,
        contentAccessLevel = model.contentAccessLevel,
        bookmarkType =  model.bookmarkType
    )

    /**
     * Copies imageURL into the article's own image URL, so mapping an article to SearchData and
     * back leaves that field empty and keeps uniqueID as the feed guid.
     */
    override fun mapModelToEntity(model: SearchData): ArticlesItem = ArticlesItem(
        uniqueID = model.uniqueID,
        articleFeedGuid = model.articleFeedGuid,
        headline = model.headline,
        explicitImageURL = model.imageURL,
        publishDateTime = model.publishDateTime,
        audioFile = model.audioFile,
        audioLength = model.audioLength,
        author = model.author,
        byline = model.byline,
        videos = model.videos,

        entitlements = model.entitlements,
        cardInfo = model.cardInfo,
        shareLink = model.shareLink,
        contentAccessLevel = model.contentAccessLevel,
        textDescription = model.textDescription,
        description = model.description,
        bookmarkStatus = model.bookmarkStatus,
        images = model.images,
        itemIndex = model.itemIndex,
        bookmarkType = model.bookmarkType,
        authorImage = model.authorImage,
        twitterHandle = model.twitterHandle,
        category = model.category
    )
}
