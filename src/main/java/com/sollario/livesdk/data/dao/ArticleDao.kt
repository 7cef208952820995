package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollario.livesdk.data.entity.ArticleEntity

@Dao
interface ArticleDao {

    @Query("SELECT * FROM ARTICLE WHERE feedGuid=:feedGuid")
    suspend fun getArticlesForFeed(feedGuid: String):List<ArticleEntity>

    /**
     * Newest bookmarks come first. In SQLite, NULLs sort last in DESC order, so rows without a
     * bookmark time trail.
     */
    @Query("SELECT * FROM ARTICLE WHERE feedGuid=:feedGuid ORDER BY bookmarkedOn DESC")
    suspend fun getArticlesForFeedWithBookmarking(feedGuid: String):List<ArticleEntity>

    @Query("SELECT * FROM ARTICLE WHERE viewableId=:articleId")
    suspend fun getSingleArticleDetails(articleId: String):ArticleEntity

    @Query("SELECT * FROM ARTICLE")
    suspend fun getAllArticlesWithBook():List<ArticleEntity>

    /**
     * Room stores Boolean as INTEGER, so true matches 1.
     */
    @Query("SELECT * FROM ARTICLE WHERE isBookmark=1")
    suspend fun getBookmarkedArticles():List<ArticleEntity>

    /**
     * With REPLACE, a row with the same primary key is deleted and then reinserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun bulkUpsertArticles(articles: Iterable<ArticleEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertArticle(entity: ArticleEntity)

    @Query("SELECT * FROM ARTICLE")
    suspend fun getAllArticles():List<ArticleEntity>

    /**
     * Removes every article in the feed, including bookmarked ones.
     */
    @Query("DELETE FROM ARTICLE WHERE feedGuid=:feedGuid")
    suspend fun purgeArticles(feedGuid: String)

    @Delete
    suspend fun removeArticleFromDB(articleEntity: ArticleEntity)

}
