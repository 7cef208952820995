/*
 * Checks bookmarking through BookmarkArticleUsecase and reading bookmarks back through
 * GetBookmarkedArticlesUseCase, both on one in-memory database. Articles are written straight to
 * the article table. Bookmarks are keyed by the article id followed by the feed guid. The
 * bookmarked list joins the two tables, newest bookmark first. Calling the bookmark use case again
 * with the same key removes that bookmark.
 */
package com.sollario.livesdk.data

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.ArticleListReponseMapper
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.data.model.CardInfo
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.BookmarkRepositoryImpl
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetBookmarkedArticlesUseCase
import com.sollario.livesdk.repository.ArticleRepositoryImpl
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    private lateinit var db: LiveSdkDatabase
    private lateinit var bookmark: BookmarkArticleUsecase
    private lateinit var bookmarkedArticles: GetBookmarkedArticlesUseCase

    @Before
    fun setUp() {
        db = inMemoryDatabase()
        bookmark = BookmarkArticleUsecase(BookmarkRepositoryImpl(db.bookmarkDao()))
        // The article repository needs an API and an app config repository to be built, even
        // though this test starts no stub server and works from stored rows alone.
        val api = SollaRioApi(ApplicationProvider.getApplicationContext())
        bookmarkedArticles = GetBookmarkedArticlesUseCase(
            ArticleRepositoryImpl(
                db.articleDao(), api, AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper()),
                ArticleListReponseMapper(), ArticleEntityMapper()
            )
        )
    }

    @After
    fun tearDown() = db.close()

    /**
     * Stores an article under feed "feed-a" with an empty CardInfo. The key the bookmark use case
     * expects is the id followed by the feed guid, so "a1" becomes "a1feed-a".
     */
    private fun store(id: String, headline: String) = runBlocking {
        val article = ArticlesItem(uniqueID = id, headline = headline, articleFeedGuid = "feed-a", cardInfo = CardInfo())
        db.articleDao().upsertArticle(ArticleEntityMapper().mapModelToEntity(article))
    }

    @Test
    fun articleAndVideoAreBookmarkedNewestFirstAndUnbookmarked() = runBlocking {
        store("a1", "An article")
        store("v1", "A video")
        store("a2", "Not bookmarked")

        assertTrue(bookmark("a1feed-a", "ARTICLE").last() is Resource.Success)
        // The pause keeps the two bookmarks from sharing a time, so the newest-first order below
        // is not a tie.
        Thread.sleep(5)
        assertTrue(bookmark("v1feed-a", "VIDEO").last() is Resource.Success)

        // "v1" was bookmarked later, so it comes first; "a2" was stored but never bookmarked, so
        // it is left out.
        val list = (bookmarkedArticles().last() as Resource.Success).data!!
        assertEquals(listOf("A video", "An article"), list.map { it.headline })
        // Each item's bookmarkType is the type string passed to the bookmark use case.
        assertEquals(listOf("VIDEO", "ARTICLE"), list.map { it.bookmarkType })
        assertTrue(list.all { it.bookmarkStatus == true })

        // The same call again removes the bookmark.
        bookmark("a1feed-a", "ARTICLE").last()
        val after = (bookmarkedArticles().last() as Resource.Success).data!!
        assertEquals(listOf("A video"), after.map { it.headline })
    }
}
