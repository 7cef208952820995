/*
 * Checks the app config fetch by short code and the refresh path of GetAppConfigUseCase. The first
 * test reads the demo config through SollaRioApi and checks fields from several parts of it. The
 * second serves a copy of the demo file from a temporary directory with its own ContentServer and
 * an in-memory database. It edits that file on disk and expects a refresh to return and store the
 * edited name.
 */
package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.AppConfigResponseMapper
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetAppConfigUseCase
import com.sollario.stubs.ContentServer
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigFetchTest {

    /**
     * Built from the Robolectric application context and shared by both tests.
     */
    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())

    @Test
    fun configForShortCodeComesBack() {
        // The !! fails the test when no config comes back.
        val config = await { api.GetAppConfig("demo") }!!
        assertEquals("cfg-demo-1", config.configId)
        assertEquals("app-riverside-0001", config.app?.guid)
        assertEquals(listOf("feed-news", "feed-sport"), config.sections?.map { it?.feedguid })
        assertEquals("feed-news", config.mostReadSectionWidget?.feed)
        assertEquals("pub-riverside-daily", config.firstPublication?.items?.first()?.guid)
        assertEquals(48, config.header?.naturalheight)
        assertEquals(60L, config.app?.autoRefreshArticleInSec)
        assertEquals("riverside-weekly", config.podcasts?.items?.first()?.feed)
    }

    @Test
    fun refreshReplacesTheStoredConfig() {
        // Works on a copy, so editing it leaves the shared content file unchanged.
        val dir = Files.createTempDirectory("content")
        val demo = dir.resolve("apps/demo.json")
        Files.createDirectories(demo.parent)
        Files.copy(ContentServerTesting.contentFile("apps/demo.json"), demo)
        // Port 0 lets the system pick a free port.
        val server = ContentServer.start(0, dir)
        val db = inMemoryDatabase()
        try {
            val repository = AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper())
            val useCase = GetAppConfigUseCase(repository, AppConfigResponseMapper())
            // The first call, with version 1L, fills the database through the repository.
            val first = await(server) { useCase("demo", 1L).last() }
            assertEquals("Riverside Gazette", (first as Resource.Success).data?.app?.name)

            // Only the "name" followed by a newline, four spaces and "guid" is replaced, so other
            // name fields stay as they are. If the file's layout differs, nothing is replaced and
            // the assertion below fails.
            Files.writeString(demo, Files.readString(demo).replace("\"name\": \"Riverside Gazette\",\n    \"guid\"", "\"name\": \"Riverside Evening Gazette\",\n    \"guid\""))
            // The refresh, with no version, fetches the edited file again.
            val refreshed = await(server) { useCase("demo", null, isRefresh = true).last() }
            assertEquals("Riverside Evening Gazette", (refreshed as Resource.Success).data?.app?.name)
            // Reading through the repository afterwards also gives the new name, so the refresh
            // replaced what was stored.
            assertEquals("Riverside Evening Gazette", await(server) { GetAppConfigResponseUseCase(repository)() }?.app?.name)
        } finally {
            // Runs even when an assertion fails, so the server and database are always released.
            server.stop()
            db.close()
        }
    }
}
