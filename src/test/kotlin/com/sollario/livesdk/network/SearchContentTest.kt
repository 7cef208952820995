/*
 * Checks article search and page search against the content server. The article search reads the
 * demo app config from the repository and the bookmarks from the DAO. It flags a result once it is
 * bookmarked. The page search takes an edition id, a term and an optional date range.
 */
package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.repository.BookmarkRepositoryImpl
import com.sollario.livesdk.screens.searchscreen.SearchEntityMapper
import com.sollario.livesdk.usecases.BookmarkArticleUsecase
import com.sollario.livesdk.usecases.PerformSearchPagesUseCase
import com.sollario.livesdk.usecases.PerformSearchUseCase
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchContentTest {

    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())

    @Test
    fun searchReturnsMatchingArticlesAndPages() {
        val db = inMemoryDatabase()
        try {
            val configs = AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper())
            // Loads the demo config into the repository before the search use case is built on it.
            await { configs.getAppConfig("demo", null) }
            val search = PerformSearchUseCase(api, configs, SearchEntityMapper(), db.bookmarkDao())
            // single() throws if the flow emits no value or more than one, so the search answers
            // with exactly one result.
            val articles = (await { search("bridge").single() } as Resource.Success).data!!
            assertEquals(listOf("news-1001", "sport-2003"), articles.map { it.uniqueID })
            // No bookmarks are stored yet.
            assertEquals(listOf(false, false), articles.map { it.bookmarkStatus })

            // A bookmarked result comes back flagged.
            await { BookmarkArticleUsecase(BookmarkRepositoryImpl(db.bookmarkDao()))(articles[1].uniqueId, "ARTICLE").last() }
            // Running the same search again reflects the bookmark just stored for the second
            // result.
            assertEquals(listOf(false, true), (await { search("bridge").single() } as Resource.Success).data!!.map { it.bookmarkStatus })

            // The arguments are an edition id, the term, and the start and end dates.
            val pages = await { PerformSearchPagesUseCase(api)("ed-2026-12-14", "bridge", "2026-12-10", "2026-12-31").single() }
            // Each hit is compared as a pair of edition id and page number.
            assertEquals(listOf("ed-2026-12-14" to "1"), (pages as Resource.Success).data!!.map { it.eid to it.pnum })
        } finally {
            db.close()
        }
    }

    @Test
    fun pageSearchWithoutDatesStaysInTheEdition() {
        // With empty dates, only the given edition is searched, so one page of it comes back.
        val pages = await { PerformSearchPagesUseCase(api)("ed-2026-12-07", "bridge", "", "").single() }
        assertEquals(listOf("ed-2026-12-07" to "3"), (pages as Resource.Success).data!!.map { it.eid to it.pnum })
    }
}
