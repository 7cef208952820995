/*
 * Room DAO for the article table: reads by feed, by article id or in full, and inserts, updates or
 * deletes rows. Several reads left-join the bookmark table on article.`unique` =
 * bookmark.articleId and set bookmarkStatus to 1 when a bookmark row matches, else 0. Every method
 * suspends, so callers must run them from a coroutine.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.sollario.livesdk.data.entity.ArticleEntity

@Dao
interface ArticleDao {

    /**
     * Has no ORDER BY and no bookmark join, so row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM article WHERE articleFeedGuid = :feedGuid")
    suspend fun getArticlesForFeed(feedGuid: String):List<ArticleEntity>

    /**
     * The feed in feed order (itemIndex ascending), each row's bookmarkStatus taken from the
     * bookmark table.
     */
    @Query("SELECT article.*, CASE WHEN bookmark.articleId IS NOT NULL THEN 1 ELSE 0 END as bookmarkStatus FROM article LEFT JOIN bookmark ON article.`unique` = bookmark.articleId WHERE articleFeedGuid = :feedGuid ORDER BY article.itemIndex ASC")
    suspend fun getArticlesForFeedWithBookmarking(feedGuid: String):List<ArticleEntity>

    /**
     * Returns null when no row has this `unique` value.
     */
    @Query("SELECT * FROM article WHERE `unique` = :articleId")
    suspend fun getSingleArticleDetails(articleId: String):ArticleEntity?

    @Query("SELECT article.*, CASE WHEN bookmark.articleId IS NOT NULL THEN 1 ELSE 0 END as bookmarkStatus FROM article LEFT JOIN bookmark ON article.`unique` = bookmark.articleId ORDER BY article.itemIndex DESC")
    suspend fun getAllArticlesWithBook():List<ArticleEntity>

    /**
     * Only bookmarked articles, newest bookmark first; bookmarkType is the bookmark's.
     */
    @Query("SELECT \n    article.*, \n    CASE WHEN bookmark.articleId IS NOT NULL THEN 1 ELSE 0 END AS bookmarkStatus,\n    bookmark.bookmarkType\nFROM \n    article \nLEFT JOIN \n    bookmark ON article.`unique` = bookmark.articleId \nWHERE \n    bookmark.articleId IS NOT NULL \nORDER BY \n    bookmark.timestamp DESC;")
    suspend fun getBookmarkedArticles():List<ArticleEntity>

    /**
     * Inserts each row, or updates the row with the same `unique` key.
     */
    @Upsert
    suspend fun bulkUpsertArticles(articles: Iterable<ArticleEntity>)

    /**
     * Single-row form of bulkUpsertArticles, with the same insert-or-update rule.
     */
    @Upsert
    suspend fun upsertArticle(entity: ArticleEntity)

    /**
     * Reads every feed, unordered, without computing bookmark state.
     */
    @Query("SELECT * FROM article")
    suspend fun getAllArticles():List<ArticleEntity>

    /**
     * Deletes only from article; this query leaves the bookmark rows that point at these articles
     * in place.
     */
    @Query("DELETE FROM article WHERE articleFeedGuid = :feedGuid")
    suspend fun purgeArticles(feedGuid: String)

    /**
     * Room matches the row by the entity's primary key; if no row matches, nothing is deleted.
     */
    @Delete
    suspend fun removeArticleFromDB(articleEntity: ArticleEntity)

}
