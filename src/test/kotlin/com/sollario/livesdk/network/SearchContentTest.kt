package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SearchResult
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.usecases.PerformSearchPagesUseCase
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
        val json = await { api.getSearchResults("bridge", "app-riverside-0001") }
        assertEquals(listOf("news-1001", "sport-2003"), Gson().fromJson(json, SearchResult::class.java).map { it.uniqueID })

        val pages = await { PerformSearchPagesUseCase(api)("ed-2026-12-14", "bridge", "2026-12-10", "2026-12-31").single() }
        assertEquals(listOf("ed-2026-12-14" to "1"), (pages as Resource.Success).data!!.map { it.eid to it.pnum })
    }

    @Test
    fun pageSearchWithoutDatesStaysInTheEdition() {
        val pages = await { PerformSearchPagesUseCase(api)("ed-2026-12-07", "bridge", "", "").single() }
        assertEquals(listOf("ed-2026-12-07" to "3"), (pages as Resource.Success).data!!.map { it.eid to it.pnum })
    }
}
