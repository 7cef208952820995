/*
 * Runs ArticleViewerViewModel as the SDK container's factory makes it, against the shared content
 * server. It loads a feed's pages and one page's HTML, toggles a bookmark, and loads a single
 * article from JSON. setUp binds the playback service, points the content host at the server and
 * fetches the app config before the view model is created; tearDown unbinds and clears the
 * property. Work launched on the view model is driven by pumpUntil, which idles the main looper
 * until a condition holds.
 */
package com.sollario.livesdk.viewmodels

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The article viewer from the container: a feed's pages, bookmarking, a single article by headline. */
@RunWith(RobolectricTestRunner::class)
class ArticleViewerViewModelTest {
    /**
     * A getter, so each use reads the container held by SollaRioSdk at that moment.
     */
    private val container get() = SollaRioSdk.sollaRioSdkContainer
    private lateinit var viewModel: ArticleViewerViewModel

    @Before
    fun setUp() {
        PlaybackServiceTesting.bind()
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        // The config is stored before the view model is created.
        awaitWithMainLooper { container.getAppConfigUseCase("demo", 1L).last() }
        viewModel = container.articleViewerViewModelFactory.create()
    }

    @After
    fun tearDown() {
        PlaybackServiceTesting.unbind()
        System.clearProperty(ContentHosts.PROPERTY)
    }

    /**
     * Runs the main looper's posted tasks until done holds, failing after 15 s.
     */
    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not done in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun populate() {
        // populateArticlesList is suspending, so it is launched in the view model's scope and
        // pumped until the list fills.
        viewModel.viewModelScope.launch { viewModel.populateArticlesList() }
        pumpUntil { viewModel.articleList.value!!.isNotEmpty() }
    }

    @Test
    fun pagesAreTheFeedsStoredArticlesAndEachPageGetsItsHtml() {
        // The feed is fetched into the store first, because the pages are the feed's stored
        // articles.
        awaitWithMainLooper { container.getArticlesForFeedUseCase("feed-news").last() }
        viewModel.feedGuid = "feed-news"
        populate()
        // Each uniqueID is the article id with the feed guid appended, so the suffix is stripped
        // for comparison; the pages keep the feed's order.
        assertEquals(listOf("news-1001", "news-1002", "news-1003", "news-1004"),
            viewModel.articleList.value!!.map { it.uniqueID!!.removeSuffix("feed-news") })

        // The HTML is fetched for the page at index 1 and cached under that index.
        viewModel.fetchHTML(1, ApplicationProvider.getApplicationContext())
        pumpUntil { viewModel.htmlCache[1] != null }
        assertTrue(viewModel.htmlCache[1]!!.isNotBlank())

        // The next viewer screen starts with none of these pages.
        val next = container.articleViewerViewModelFactory.create()
        assertTrue(next.articleList.value!!.isEmpty() && next.htmlCache.isEmpty())
    }

    @Test
    fun bookmarkingAPageStoresItAndASecondPressRemovesIt() {
        awaitWithMainLooper { container.getArticlesForFeedUseCase("feed-news").last() }
        viewModel.feedGuid = "feed-news"
        populate()
        // The third page, used for both presses.
        val page = viewModel.articleList.value!![2]

        // The first press bookmarks the page and sets its bookmarkStatus.
        viewModel.bookmarkArticle(page)
        pumpUntil { page.bookmarkStatus == true }
        // The stored bookmark's articleId is the page's uniqueID.
        assertEquals(listOf(page.uniqueID), awaitWithMainLooper { container.bookmarkDao.getAllBookmarks() }.map { it.articleId })

        // The second press on the same page removes the bookmark again.
        viewModel.bookmarkArticle(page)
        pumpUntil { page.bookmarkStatus == false }
        assertTrue(awaitWithMainLooper { container.bookmarkDao.getAllBookmarks() }.isEmpty())
    }

    @Test
    fun aSingleArticleIsFetchedByItsHeadline() {
        // With a blank feed guid and articleJson set, populating loads the one article named by
        // the JSON instead of a feed.
        viewModel.feedGuid = " "
        // As the routes hand it: encoded for the path, decoded by navigation
        viewModel.articleJson = Gson().toJson(ArticlesItem(headline = "Council approves new library opening hours", articleFeedGuid = "feed-news"))
        populate()
        val article = viewModel.articleList.value!!.single()
        // The article is found by its headline alone, and its description is filled in from the
        // server.
        assertEquals("news-1002", article.uniqueID!!.removeSuffix("feed-news"))
        assertTrue(!article.description.isNullOrBlank())
    }
}
