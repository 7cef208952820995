/*
 * Tests AppCodeScreenViewModel against a local ContentServer, an in-memory database and a
 * GetAppConfigUseCase wired over both. The init block points ContentHosts at the server and
 * readies AppReaderPreferences before any view model is made, and tearDown undoes this. events()
 * collects the view model's sharedFlow into a list on a MainScope, and awaitUntil drives the main
 * looper until something arrives. The short code kept in AppReaderPreferences is what lets a
 * second view model skip the code entry.
 */
package com.app.parentapp.viewmodels

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.usecase.GetAppTranslationsUsecase
import com.app.parentapp.util.AppReaderPreferences
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.AppConfigResponseMapper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.usecases.GetAppConfigUseCase
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.stubs.ContentServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The code screen's rules: a short code is needed, an unknown one shows the error and keeps the code
 * entry, a known one hands its config on and is kept, so the next start skips the code entry.
 */
@RunWith(RobolectricTestRunner::class)
class AppCodeScreenViewModelTest {
    private val server = ContentServer.start(0)
    private val db = inMemoryDatabase()
    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())
    /**
     * The repository shares the test's api and db, so fetches go to the local server and stored
     * configs land in the in-memory database.
     */
    private val configs = GetAppConfigUseCase(
        AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper()), AppConfigResponseMapper()
    )
    /**
     * Holds every collector that events() starts; it is cancelled in tearDown so none outlives its
     * test.
     */
    private val scope = MainScope()

    init {
        // This runs at construction, so every view model made by a test already sees the local
        // server's address.
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        AppReaderPreferences.init(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() {
        // Collectors are stopped first, before the server and the database they may still touch
        // are shut down.
        scope.cancel()
        System.clearProperty(ContentHosts.PROPERTY)
        server.stop()
        db.close()
    }

    private fun newViewModel() = AppCodeScreenViewModel(configs, GetAppTranslationsUsecase(api))

    private fun events(viewModel: AppCodeScreenViewModel): List<ScreenEvents> {
        val events = mutableListOf<ScreenEvents>()
        // With Main.immediate and UNDISPATCHED, collection has already started by the time
        // events() returns, so an event sent right after, even one a new view model sends on its
        // own start, is not missed.
        scope.launch(Dispatchers.Main.immediate, CoroutineStart.UNDISPATCHED) { viewModel.sharedFlow.collect { events.add(it) } }
        return events
    }

    /**
     * Each round idles the main looper so queued main-thread work runs, then sleeps 5 ms for
     * background work; the test fails after 15 s, which is about 3000 rounds at most.
     */
    private fun awaitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "nothing came in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Returns null while no short code has been kept.
     */
    private fun storedCode() = AppReaderPreferences.getString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, null)

    @Test
    fun emptyCodeAsksForOneAndSendsNothing() {
        val viewModel = newViewModel()
        assertTrue(viewModel.showCode.value)
        // The error is checked straight after the call with no waiting, so an empty code is
        // expected to fail at once, with no request sent.
        viewModel.fetchAppConfig("")
        assertEquals("Please enter a shortcode.", viewModel.error.value)
        assertNull(storedCode())
    }

    @Test
    fun unknownCodeShowsTheErrorAndKeepsTheCodeEntry() {
        val viewModel = newViewModel()
        val events = events(viewModel)
        viewModel.fetchAppConfig("nosuchapp")
        awaitUntil { events.isNotEmpty() }
        assertEquals("No config Returned", viewModel.error.value)
        assertTrue(viewModel.showCode.value)
        assertEquals(listOf(ScreenEvents.ShowSnackbar("No config Returned")), events)
        // A failed fetch must not keep the code.
        assertNull(storedCode())
    }

    @Test
    fun knownCodeHandsItsConfigOnAndTheNextStartUsesTheKeptCode() {
        val viewModel = newViewModel()
        val events = events(viewModel)
        viewModel.fetchAppConfig("demo")
        awaitUntil { events.isNotEmpty() }
        assertEquals("Riverside Gazette", (events.single() as ScreenEvents.ConfigDownloaded).appConfig.app?.name)
        // On success the error is reset to an empty string, not to null.
        assertEquals("", viewModel.error.value)
        assertEquals("demo", storedCode())

        // A fresh view model stands for the next start: it must hide the code entry at once and
        // load the kept code's config with no fetchAppConfig call.
        val nextStart = newViewModel()
        val nextEvents = events(nextStart)
        assertFalse(nextStart.showCode.value)
        // Collection started before the first event, so the config the new view model loads by
        // itself is caught.
        awaitUntil { nextEvents.isNotEmpty() }
        assertEquals("app-riverside-0001", (nextEvents.single() as ScreenEvents.ConfigDownloaded).appConfig.app?.guid)
    }
}
