/*
 * Runs the article feed cache against a stub content server and an in-memory database. The
 * database's SQL hook lets a test act just before an article row is inserted. getArticlesForFeed
 * fetches a feed, rewrites its stored rows and returns them, while GetArticlesForFeedInDBUseCase
 * reads only the stored rows. Bookmarks join on the stored key, which is the article id followed
 * by the feed guid. The tests cover order and indexes, bookmark flags, a read racing a refresh,
 * falling back to the cache when a fetch fails, lookup by key, and an unknown feed.
 */
package com.sollario.livesdk.data

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.data.mapper.ArticleListReponseMapper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.repository.ArticleRepositoryImpl
import com.sollario.livesdk.repository.BookmarkRepositoryImpl
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetArticleByIdUseCase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.usecases.GetArticlesForFeedInDBUseCase
import com.sollario.stubs.ContentServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.last
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedCacheTest {
    private lateinit var server: ContentServer
    private lateinit var db: LiveSdkDatabase
    private lateinit var repository: ArticleRepositoryImpl

    /** Run once, just before the next article row is written. */
    @Volatile private var beforeAWrite: (() -> Unit)? = null

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        // The hook clears beforeAWrite before invoking it, so a callback that itself writes does
        // not fire again, and only the first article INSERT after the field is set triggers it.
        db = inMemoryDatabase { sql -> if (sql.startsWith("INSERT INTO `article`")) beforeAWrite?.also { beforeAWrite = null }?.invoke() }
        val api = SollaRioApi(ApplicationProvider.getApplicationContext())
        repository = ArticleRepositoryImpl(
            db.articleDao(), api, AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper()),
            ArticleListReponseMapper(), ArticleEntityMapper()
        )
    }

    @After
    fun tearDown() {
        System.clearProperty(ContentHosts.PROPERTY)
        server.stop()
        db.close()
    }

    @Test
    fun fetchedFeedIsCachedAndReadBackInOrderWithBookmarkFlags() {
        val first = awaitWithMainLooper { GetArticlesForFeedUseCase(repository)("feed-news").last() }
        val articles = (first as Resource.Success).data!!
        // Stored keys end with the feed guid, so removing that suffix gives the server's ids;
        // "news-1001feed-news" becomes "news-1001".
        assertEquals(listOf("news-1001", "news-1002"), articles.take(2).map { it.uniqueID!!.removeSuffix("feed-news") })
        // itemIndex numbers the articles 0, 1, 2 and on, in the order they were returned.
        assertEquals(articles.indices.toList(), articles.map { it.itemIndex })
        assertTrue(articles.none { it.bookmarkStatus == true })

        // The bookmark is kept under the article's stored key, which the feed read joins on.
        val second = articles[1]
        awaitWithMainLooper { BookmarkArticleUsecase(BookmarkRepositoryImpl(db.bookmarkDao()))(second.uniqueID!!, "ARTICLE").last() }

        // This second call fetches the feed again and rewrites its rows, yet the bookmark made in
        // between survives and is reported on the right article.
        val again = awaitWithMainLooper { repository.getArticlesForFeed("feed-news") }
        assertEquals(articles.map { it.uniqueID }, again.map { it.uniqueID })
        assertEquals(listOf(second.uniqueID), again.filter { it.bookmarkStatus == true }.map { it.uniqueID })
        // The feed guid is set both on the article and on its section inside the card info.
        assertEquals("feed-news", again[0].articleFeedGuid)
        assertEquals("feed-news", again[0].cardInfo?.section?.feedGuid)
    }

    @Test
    fun aFeedReadWhileARefreshRewritesItGetsTheWholeFeed() {
        // The first call fills the cache, which gives the racing read below a full set of rows to
        // compare with.
        val whole = awaitWithMainLooper { repository.getArticlesForFeed("feed-news") }
        // The viewer reads the feed when the refresh has purged its rows and is about to write the first new one.
        var read: Deferred<Resource<List<ArticlesItem>>>? = null
        // UNDISPATCHED runs the read at once on the writing thread, at the moment the old rows are
        // purged and no new row is in yet; Dispatchers.IO takes over after its first suspension.
        // The test expects this read to see the whole feed, which holds only if readers never see
        // the purge without the rewrite.
        beforeAWrite = { read = CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.UNDISPATCHED) { GetArticlesForFeedInDBUseCase(repository)("feed-news").last() } }
        awaitWithMainLooper { repository.getArticlesForFeed("feed-news") }

        // The read may still be running after the refresh returns, so its result is awaited here.
        val seen = awaitWithMainLooper { read!!.await() }
        // The results are compared as sets, so this test does not check the order the racing read
        // returns.
        assertEquals(whole.map { it.uniqueID }.toSet(), (seen as? Resource.Success)?.data?.map { it.uniqueID }?.toSet())
    }

    @Test
    fun failedFetchKeepsAndReturnsTheCachedFeed() {
        val fetched = awaitWithMainLooper { repository.getArticlesForFeed("feed-sport") }
        // Nothing listens on port 1, so the next fetch fails.
        System.setProperty(ContentHosts.PROPERTY, "http://127.0.0.1:1")

        val offline = awaitWithMainLooper { repository.getArticlesForFeed("feed-sport") }
        assertTrue(fetched.isNotEmpty())
        // The same ids come back in the same order, so a failed fetch neither purges nor reorders
        // the stored rows.
        assertEquals(fetched.map { it.uniqueID }, offline.map { it.uniqueID })
    }

    @Test
    fun cachedArticleIsFoundByItsKeyAndAnUnknownKeyGivesError() {
        val articles = awaitWithMainLooper { repository.getArticlesForFeed("feed-news") }
        val byId = GetArticleByIdUseCase(repository)

        // The article is looked up by its full stored key, not by the server's id.
        val found = awaitWithMainLooper { byId(articles[0].uniqueID!!).last() }
        assertEquals(articles[0].headline, (found as Resource.Success).data?.headline)
        val missing = awaitWithMainLooper { byId("no-such-article").last() }
        // An unknown key gives this Error message rather than a Success with null data.
        assertEquals("No articles were returned", (missing as Resource.Error).message)
    }

    @Test
    fun unknownFeedGivesError() {
        val result = awaitWithMainLooper { GetArticlesForFeedUseCase(repository)("no-such-feed").last() }
        // An unknown feed gives the same message as an unknown article key.
        assertEquals("No articles were returned", (result as Resource.Error).message)
    }
}
