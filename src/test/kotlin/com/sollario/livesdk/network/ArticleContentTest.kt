/*
 * Checks that article content comes back from the content server that ContentServerTesting.await
 * points the app at. Each await sets the host property, runs its suspend block on the IO
 * dispatcher and idles the main looper until the answer lands, failing after 15 seconds. The first
 * test builds the article repository on an in-memory database and feeds the first article's share
 * link to the page use case. The second asks for one article by feed and headline.
 */
package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.ArticleEntityMapper
import com.sollario.livesdk.data.mapper.ArticleListReponseMapper
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.repository.ArticleRepositoryImpl
import com.sollario.livesdk.usecases.GetHtmlForCurrentPageUseCase
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleContentTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own api.
     */
    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())

    @Test
    fun articlePageComesBack() {
        val db = inMemoryDatabase()
        try {
            val repository = ArticleRepositoryImpl(
                db.articleDao(), api, AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper()),
                ArticleListReponseMapper(), ArticleEntityMapper()
            )
            // Fails here, before any assertion, if the feed yields no article.
            val article = await { repository.getArticlesForFeed("feed-news") }.first()
            // last() waits for the flow to end and keeps only its final value, so any Loading
            // emitted first is skipped; the !! fails the test if the article has no share link.
            val page = await { GetHtmlForCurrentPageUseCase(repository)(article.shareLink!!).last() }
            // If the last value is not a Success, the cast throws and the test fails.
            assertTrue((page as Resource.Success).data!!.contains("<h1>Bridge repairs close river crossing for a week</h1>"))
        } finally {
            db.close()
        }
    }

    @Test
    fun singleArticleByFeedAndHeadline() {
        val useCase = GetSingleArticleUseCase(api)
        // toList keeps every emission, so both the first and the last value can be checked.
        val found = await { useCase("feed-sport", "United held to a draw in the rain").toList() }
        assertTrue(found.first() is Resource.Loading)
        assertEquals("sport-2002", (found.last() as Resource.Success).data?.uniqueID)

        // An unknown headline ends in Error, not in an empty Success.
        val missing = await { useCase("feed-sport", "No such headline").toList() }.last()
        assertTrue(missing is Resource.Error)
    }
}
