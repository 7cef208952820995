/*
 * Checks, over an in-memory database and a local content server, that a bookmarked search result
 * shows up in the bookmarks list and is flagged on the next search, and that it leaves the list
 * when un-bookmarked. The server's base URL goes into the content-host property before the API is
 * built. The app config is fetched and stored before any other use case runs. Each suspending step
 * is wrapped in awaitWithMainLooper, and each flow is reduced to its last emission with last().
 */
package com.sollario.livesdk.search

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.AppConfigResponseMapper
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.data.mapper.ArticleListReponseMapper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.stubs.ContentServer
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.repository.ArticleRepositoryImpl
import com.sollario.livesdk.repository.BookmarkRepositoryImpl
import com.sollario.livesdk.screens.searchscreen.SearchEntityMapper
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetAppConfigUseCase
import com.sollario.livesdk.usecases.GetBookmarkedArticlesUseCase
import com.sollario.livesdk.usecases.PerformSearchUseCase
import com.sollario.livesdk.usecases.RemoveSearchResultFromDatabaseUsecase
import com.sollario.livesdk.usecases.StoreSearchResultIntoDatabaseUsecase
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Bookmarking a search result (as SearchScreenViewModel does): the bookmark plus the stored copy
 * put it in the bookmarks list, the next search marks it bookmarked, and un-bookmarking takes it
 * out again.
 */
@RunWith(RobolectricTestRunner::class)
class SearchBookmarksTest {

    @Test
    fun bookmarkedSearchResultIsListedAndMarkedUntilUnbookmarked() {
        // The server is started first because the property set next takes its base URL.
        val server = ContentServer.start(0)
        // Set before SollaRioApi and the repositories are built, so their requests go to this
        // server; the finally block clears it so later tests do not inherit it.
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        val db = inMemoryDatabase()
        try {
            val api = SollaRioApi(ApplicationProvider.getApplicationContext())
            val configs = AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper())
            // The config is stored before the article repository and the search are built, both of
            // which are handed the same configs repository.
            awaitWithMainLooper { GetAppConfigUseCase(configs, AppConfigResponseMapper())("demo", 1L).last() }
            val articles = ArticleRepositoryImpl(db.articleDao(), api, configs, ArticleListReponseMapper(), ArticleEntityMapper())
            // The search is given the bookmark DAO, and the assertions below rely on its results
            // carrying bookmarkStatus from it.
            val search = PerformSearchUseCase(api, configs, SearchEntityMapper(), db.bookmarkDao())
            val bookmark = BookmarkArticleUsecase(BookmarkRepositoryImpl(db.bookmarkDao()))
            val store = StoreSearchResultIntoDatabaseUsecase(db.articleDao(), SearchEntityMapper(), ArticleEntityMapper())
            val remove = RemoveSearchResultFromDatabaseUsecase(db.articleDao(), SearchEntityMapper(), ArticleEntityMapper())
            val bookmarked = GetBookmarkedArticlesUseCase(articles)

            // The cast and data!! make the test fail at once if the search is not a Success or
            // carries no data.
            val results = (awaitWithMainLooper { search("bridge").last() } as Resource.Success).data!!
            val first = results.first()
            // The database is fresh, so no result can be flagged yet.
            assertTrue(results.none { it.bookmarkStatus })

            // Bookmarking writes the bookmark row, and store puts the search result into the
            // article table, which the bookmarked list reads through ArticleRepositoryImpl; the
            // list needs both.
            awaitWithMainLooper { bookmark(first.uniqueId, "ARTICLE").last(); store(first) }
            val listed = (awaitWithMainLooper { bookmarked().last() } as Resource.Success).data!!
            assertEquals(listOf(first.headline), listed.map { it.headline })
            // The same query again, now that one result is bookmarked.
            val again = (awaitWithMainLooper { search("bridge").last() } as Resource.Success).data!!
            // Exactly the bookmarked result is flagged, compared by uniqueID.
            assertEquals(listOf(first.uniqueID), again.filter { it.bookmarkStatus }.map { it.uniqueID })

            // The same bookmark call a second time takes the bookmark off, and remove drops the
            // stored copy.
            awaitWithMainLooper { bookmark(first.uniqueId, "ARTICLE").last(); remove(first) }
            assertEquals(emptyList<String?>(), (awaitWithMainLooper { bookmarked().last() } as Resource.Success).data!!.map { it.headline })
        } finally {
            // Cleanup runs even when an assertion fails: the property, then the server, then the
            // database.
            System.clearProperty(ContentHosts.PROPERTY)
            server.stop()
            db.close()
        }
    }
}
