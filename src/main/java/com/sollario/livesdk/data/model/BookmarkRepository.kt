package com.sollario.livesdk.data.model

/** Adds or removes the bookmark of an item (article, video or puzzle) by its key. */
interface BookmarkRepository {
    suspend fun changeBookmarkStatusOfArticle(articleId: String, type: String, json: String = "")
}
