package com.sollario.livesdk.repository

import android.text.TextUtils
import com.sollario.livesdk.article.ArticleListResponse
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.dao.ArticleDao
import com.sollario.livesdk.data.entity.ArticleEntity
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.data.mapper.ArticleListReponseMapper
import com.sollario.livesdk.network.volley.SollaRioApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Serves articles from the local cache, refreshing a feed's rows from the network when a fetch
 * succeeds.
 */
class ArticleRepositoryImpl(
    private val articleDao: ArticleDao,
    private val sollaRioApi: SollaRioApi,
    private val appConfigRepository: AppConfigRepository,
    private val articleListReponseMapper: ArticleListReponseMapper,
    private val articleEntityMapper: ArticleEntityMapper
) : ArticleRepository {


    override suspend fun changeBookmarkStatusOfArticle(articleId: String, type: String) {
        val article = this.articleDao.getSingleArticleDetails(articleId) ?: return
        article.bookmarkStatus = !article.bookmarkStatus
        articleDao.upsertArticle(article)
    }

    override suspend fun getArticles(): List<ArticlesItem> {
        return articleDao.getAllArticlesWithBook().map {
            articleEntityMapper.mapEntityToModel(it)
        }
    }

    override suspend fun getSingleArticleData(articleData: ArticlesItem): ArticlesItem? {
        return articleDao.getSingleArticleDetails(articleData.uniqueID ?: "")?.let { articleEntityMapper.mapEntityToModel(it) }
    }

    override suspend fun getSingleArticleDataViaId(articleId: String): ArticlesItem? {
        return articleDao.getSingleArticleDetails(articleId)?.let { articleEntityMapper.mapEntityToModel(it) }
    }

    override suspend fun getArticlesFromDB(feedGuid: String): List<ArticlesItem> {
        // Read under the lock a refresh rewrites the feed under (getArticlesForFeed): the whole feed, before or after.
        val items = withContext(Dispatchers.IO) { feedRows.withLock { articleDao.getArticlesForFeedWithBookmarking(feedGuid) } }
        return if (items.isNotEmpty()) {
            items.map {
                articleEntityMapper.mapEntityToModel(it)
            }
        } else emptyList()
    }

    override suspend fun getArticlesForFeed(feedGuid: String): List<ArticlesItem> {
        var returned = emptyList<ArticlesItem>()
        val articles: ArticleListResponse? = sollaRioApi.getArticleFeed(feedGuid)
        // Another refresh of the feed at the same time (the Live tab reloads on each topic change) would purge
        // and write the rows under this one's read, which then finds some or none of them: one at a time, off
        // the main thread so that the lock is let go whatever the main thread is doing.
        withContext(Dispatchers.IO) { feedRows.withLock {
            if (articles != null) {
                val mappedEntities = articleListReponseMapper.mapModelToEntity(articles, feedGuid)
                // The old rows are purged only after a non-null response has been mapped, so a failed
                // fetch or a mapping error keeps the cached feed.
                articleDao.purgeArticles(feedGuid) // Purge on Success 
                var currentUniqueCount = 0
                var index = 0
                mappedEntities.forEach { entity ->
                    var uniqueString = entity.articleId
                    if (TextUtils.isEmpty(uniqueString)) {
                        // If shareLink is empty and the section feedGuid is null, toString() gives the
                        // text "null", which the check below catches.
                        uniqueString = if (TextUtils.isEmpty(entity.shareLink)) entity.cardInfo?.section?.feedGuid.toString() else entity.shareLink
                        entity.articleId = uniqueString
                        entity.uniqueKey = "urn:uuid:${entity.articleId}_$feedGuid"
                    }
                    // Articles without any usable id get a running placeholder id
                    if (entity.articleId == "null") {
                        // The counter restarts at 0 on each refresh, and the feed guid in the key
                        // keeps placeholders apart across feeds, e.g. "urn:uuid:urn:uuid:0_feedA".
                        entity.articleId = "urn:uuid:$currentUniqueCount"
                        entity.uniqueKey = "urn:uuid:${entity.articleId}_$feedGuid"
                        ++currentUniqueCount
                    } else {
                        entity.uniqueKey = "${entity.articleId}${entity.articleFeedGuid}"
                    }
                    articleDao.upsertArticle(entity)
                    ++index
                }
            }
            // Always read back from the cache, so a failed fetch still returns the stored rows,
            // ordered by itemIndex.
            articleDao.getArticlesForFeedWithBookmarking(feedGuid).also {
                returned = articleEntityMapper.mapToEntityList(it)
                    .sortedBy { item -> item.itemIndex }
            }
        } }
        return returned
    }

    override suspend fun getHtmlString(url: String): String {
        // A null fetch result becomes the literal text "No Internet", never null.
        return sollaRioApi.getStringFromUrl(url) ?: "No Internet"
    }

    override suspend fun getSingleArticleById(id: String): ArticlesItem? {
        return articleDao.getSingleArticleDetails(id)?.let { articleEntityMapper.mapEntityToModel(it) }
    }

    override suspend fun purgeDatabaseOfArticles(feedGuid: String) {
        return articleDao.purgeArticles(feedGuid)
    }

    override suspend fun getBookmarkedArticles(): List<ArticlesItem> {
        return articleDao.getBookmarkedArticles().map {
            articleEntityMapper.mapEntityToModel(it)
        }
    }

    override suspend fun addArticleIntoDB(articleEntity: ArticleEntity) {
        articleEntity.articleId = if (TextUtils.isEmpty(articleEntity.shareLink)) articleEntity.cardInfo?.section?.feedGuid.toString() else articleEntity.shareLink
        // The incoming uniqueKey is kept as a suffix after the newly derived articleId.
        articleEntity.uniqueKey = "${articleEntity.articleId}${articleEntity.uniqueKey}"
        articleDao.upsertArticle(articleEntity)
    }

    override suspend fun removeArticleFromDB(articleEntity: ArticleEntity) {
        articleDao.removeArticleFromDB(articleEntity)

    }

    companion object {
        /** Held while a feed's rows are replaced and read back; one lock for the process, as the database is one. */
        private val feedRows = Mutex()
    }
}
