/*
 * Builds an ArticleListViewModel over an in-memory database and a local content server and checks
 * the state it publishes for a known feed and for an unknown one. Each test instance starts its
 * own server and database in field initializers. setUp points the content-host property at the
 * server before the API is built, and tearDown undoes all three. awaitState drives the Robolectric
 * main looper until the state matches.
 */
package com.sollario.livesdk.viewmodels

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.data.mapper.ArticleListReponseMapper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.repository.ArticleRepositoryImpl
import com.sollario.livesdk.repository.BookmarkRepositoryImpl
import com.sollario.livesdk.screens.live.ArticleListState
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.GetArticlesForFeedUseCase
import com.sollario.stubs.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A sub-section's article list: the feed's articles in order, or the error when it has none. */
@RunWith(RobolectricTestRunner::class)
class ArticleListViewModelTest {
    /**
     * Field initializers, so each test gets a new server and database.
     */
    private val server = ContentServer.start(0)
    private val db = inMemoryDatabase()
    private lateinit var viewModel: ArticleListViewModel

    @Before
    fun setUp() {
        // Set before SollaRioApi is built so its requests go to this server.
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        val api = SollaRioApi(ApplicationProvider.getApplicationContext())
        val articles = ArticleRepositoryImpl(
            db.articleDao(), api, AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper()),
            ArticleListReponseMapper(), ArticleEntityMapper()
        )
        viewModel = ArticleListViewModel(
            GetArticlesForFeedUseCase(articles), BookmarkArticleUsecase(BookmarkRepositoryImpl(db.bookmarkDao()))
        )
    }

    @After
    fun tearDown() {
        System.clearProperty(ContentHosts.PROPERTY)
        server.stop()
        db.close()
    }

    /**
     * Idling the main looper runs the tasks posted to it, and the short sleep lets background work
     * progress. After 15 s, check throws with the last state in its message.
     */
    private fun awaitState(done: (ArticleListState) -> Boolean): ArticleListState {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done(viewModel.state.value)) {
            check(System.currentTimeMillis() < deadline) { "no state in time: ${viewModel.state.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return viewModel.state.value
    }

    @Test
    fun feedArticlesFillTheList() {
        viewModel.getArticlesForSubSection("feed-news")
        // Waits for the first non-empty article list.
        val state = awaitState { it.articles.isNotEmpty() }
        assertEquals("", state.error)
        // The articles must already be in itemIndex order.
        assertEquals(state.articles.sortedBy { it.itemIndex }, state.articles)
        // Only the requested feed's articles appear.
        assertTrue(state.articles.all { it.articleFeedGuid == "feed-news" })
    }

    @Test
    fun unknownFeedGivesTheError() {
        viewModel.getArticlesForSubSection("feed-none")
        // With no articles for this feed, the error text is the state to wait for.
        val state = awaitState { it.error.isNotEmpty() }
        assertEquals("No articles were returned", state.error)
        // The list stays empty alongside the error.
        assertTrue(state.articles.isEmpty())
    }
}
