/*
 * Declares the article operations callers rely on: fetching feeds and single articles, reading and
 * purging cached copies by feed, bookmarking, and raw HTML fetches. Every method suspends, so each
 * must be called from a coroutine.
 */
package com.sollario.livesdk.repository

import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.entity.ArticleEntity

/** Feed articles: fetched from the network and cached in the article table. */
interface ArticleRepository {
    /**
     * Takes only an article id and a type; no JSON is passed, unlike the bookmark repository's
     * method of the same name.
     */
    suspend fun changeBookmarkStatusOfArticle(articleId: String, type: String)
    suspend fun getArticles(): List<ArticlesItem>
    suspend fun getSingleArticleData(articleData: ArticlesItem): ArticlesItem?
    suspend fun getSingleArticleDataViaId(articleId: String): ArticlesItem?
    suspend fun getArticlesFromDB(feedGuid: String): List<ArticlesItem>
    suspend fun getArticlesForFeed(feedGuid: String): List<ArticlesItem>
    suspend fun getHtmlString(url: String): String
    suspend fun getSingleArticleById(id: String): ArticlesItem?
    suspend fun purgeDatabaseOfArticles(feedGuid: String)
    suspend fun getBookmarkedArticles(): List<ArticlesItem>
    suspend fun addArticleIntoDB(articleEntity: ArticleEntity)
    suspend fun removeArticleFromDB(articleEntity: ArticleEntity)
}
