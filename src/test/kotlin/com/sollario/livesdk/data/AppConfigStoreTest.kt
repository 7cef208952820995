/*
 * Runs the app config path against a stub ContentServer and an in-memory Room database.
 * GetAppConfigUseCase fetches through SollaRioApi and the repository stores the result.
 * GetAppConfigResponseUseCase reads the stored config back, and deleteAppConfig clears it. The
 * ContentHosts system property points the API at the stub server; it is global state, so each test
 * clears it in finally. A hand-written repository that throws checks that a store failure reaches
 * the caller as Resource.Error.
 */
package com.sollario.livesdk.data

import android.database.sqlite.SQLiteFullException
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.AppConfigResponseMapper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepository
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.usecases.GetAppConfigUseCase
import com.sollario.stubs.ContentServer
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigStoreTest {

    @Test
    fun fetchedConfigIsStoredReadBackAndDeletedOnReset() {
        val server = ContentServer.start(0)
        // The property is set before any request is made, so the API talks to the stub server
        // rather than a real host.
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        val db = inMemoryDatabase()
        try {
            val repository = AppConfigRepositoryImpl(db.appConfigDao(), SollaRioApi(ApplicationProvider.getApplicationContext()), AppConfigEntityMapper())
            // last() waits for the use case's flow to complete and keeps only its final value, so
            // any earlier emission is skipped.
            val fetched = awaitWithMainLooper { GetAppConfigUseCase(repository, AppConfigResponseMapper())("demo", 1L).last() }
            assertEquals("app-riverside-0001", (fetched as Resource.Success).data?.app?.guid)

            val stored = awaitWithMainLooper { GetAppConfigResponseUseCase(repository)() }
            // The stored copy keeps the configId, and its section names come back in the same
            // order as the fetched ones.
            assertEquals("cfg-demo-1", stored?.configId)
            assertEquals("app-riverside-0001", stored?.app?.guid)
            assertEquals(fetched.data?.sections?.map { it?.name }, stored?.sections?.map { it?.name })
            // Reading the DAO directly confirms that the fetch wrote exactly one row.
            assertEquals(1, runBlocking { db.appConfigDao().getAppConfig() }.size)

            awaitWithMainLooper { repository.deleteAppConfig() }
            // After deletion, the store read yields null rather than a stale config.
            assertNull(awaitWithMainLooper { GetAppConfigResponseUseCase(repository)() })
        } finally {
            System.clearProperty(ContentHosts.PROPERTY)
            server.stop()
            db.close()
        }
    }

    @Test
    fun unknownShortCodeWithNothingStoredGivesError() {
        val server = ContentServer.start(0)
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        val db = inMemoryDatabase()
        try {
            val repository = AppConfigRepositoryImpl(db.appConfigDao(), SollaRioApi(ApplicationProvider.getApplicationContext()), AppConfigEntityMapper())
            val result = awaitWithMainLooper { GetAppConfigUseCase(repository, AppConfigResponseMapper())("nope", 1L).last() }
            // With nothing stored and no config for "nope", the use case reports this message
            // instead of a success with null data.
            assertEquals("No config Returned", (result as Resource.Error).message)
        } finally {
            System.clearProperty(ContentHosts.PROPERTY)
            server.stop()
            db.close()
        }
    }

    @Test
    fun aStoreThatFailsGivesErrorRatherThanLoadingForever() {
        // Both fetch paths throw SQLiteFullException and the store read finds nothing, which
        // imitates a full disk.
        val failing = object : AppConfigRepository {
            override suspend fun getAppConfig(shortcode: String, cacheBuster: Long?): AppConfigEntity? = throw SQLiteFullException("database or disk is full")
            override suspend fun refreshAppConfig(shortcode: String): AppConfigEntity? = throw SQLiteFullException("database or disk is full")
            override suspend fun getAppConfigFromStore(): AppConfig? = null
            override suspend fun deleteAppConfig() {}
        }
        // Plain runBlocking is enough here because this repository does no network or database
        // work.
        val result = runBlocking { GetAppConfigUseCase(failing, AppConfigResponseMapper())("demo", 1L).last() }
        // The exception's message becomes the error message, and the flow completes, so last()
        // returns instead of hanging.
        assertEquals("database or disk is full", (result as Resource.Error).message)
    }
}
