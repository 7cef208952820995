package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.usecases.GetSingleArticleUseCase
import kotlinx.coroutines.flow.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleContentTest {

    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())

    @Test
    fun feedAndArticlePageComeBack() {
        val feed = await { api.getArticleFeed("feed-news") }!!.articles!!
        assertEquals(listOf("news-1001", "news-1002", "news-1003", "news-1004"), feed.map { it?.uniqueID })
        assertEquals("feed-news", feed[2]?.cardInfo?.getSection()?.feedGuid)

        val html = await { api.getStringFromUrl(feed[0]!!.shareLink!!) }!!
        assertTrue(html.contains("<h1>Bridge repairs close river crossing for a week</h1>"))
        assertNull(await { api.getArticleFeed("no-such-feed") })
    }

    @Test
    fun singleArticleByFeedAndHeadline() {
        val useCase = GetSingleArticleUseCase(api)
        val found = await { useCase("feed-sport", "United held to a draw in the rain").toList() }
        assertTrue(found.first() is Resource.Loading)
        assertEquals("sport-2002", (found.last() as Resource.Success).data?.uniqueID)

        val missing = await { useCase("feed-sport", "No such headline").toList() }.last()
        assertTrue(missing is Resource.Error)
    }
}
