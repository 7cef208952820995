/*
 * Builds PodcastViewerViewModel on a real SollaRioApi, an in-memory database and a stub content
 * server, then checks the screen state and the one-shot navigation event. When the config has been
 * fetched and stored first, getPodcastData fills the podcasts; without it, the state carries an
 * error and no podcasts. State is polled by idling the main looper, and the event is caught by
 * subscribing to sharedFlow before the press that emits it.
 */
package com.sollario.livesdk.viewmodels

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.usecases.GetPodcastDataUseCase
import com.sollario.livesdk.util.XmlPodcastParserImpl
import com.sollario.stubs.ContentServer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The podcasts screen: a tab per podcast of the stored config, or the error without one. */
@RunWith(RobolectricTestRunner::class)
class PodcastViewerViewModelTest {
    /**
     * The server and database start when the instance is built, so each test gets its own; init
     * runs after these initializers, in declaration order, and points the host property at this
     * server.
     */
    private val server = ContentServer.start(0)
    private val db = inMemoryDatabase()
    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())
    private val configs = AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper())
    private val viewModel = PodcastViewerViewModel(GetPodcastDataUseCase(api, configs, db.podcastDao(), XmlPodcastParserImpl()))

    init {
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        System.clearProperty(ContentHosts.PROPERTY)
        server.stop()
        db.close()
    }

    private fun awaitState(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            // The failure message carries the last state, to show what the view model reached.
            check(System.currentTimeMillis() < deadline) { "no state in time: ${viewModel.podcastViewerState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun configPodcastsBecomeTabsAndAnEpisodeOpens() {
        // Loads the demo config through the repository so it is stored before getPodcastData reads
        // it; the error test skips this step.
        awaitWithMainLooper { configs.getAppConfig("demo", null) }
        viewModel.getPodcastData()
        awaitState { viewModel.podcastViewerState.value.podcasts.isNotEmpty() }
        assertEquals(1L, viewModel.podcastViewerState.value.podcasts.first().id)

        val event = awaitWithMainLooper {
            coroutineScope {
                // UNDISPATCHED runs the collector up to its first suspension at once, so it is
                // already subscribed when podcastEpisodePressed emits; a collector started later
                // could miss the event if the flow keeps no replay.
                val next = async(start = CoroutineStart.UNDISPATCHED) { viewModel.sharedFlow.first() }
                viewModel.podcastEpisodePressed(7L, "Morning", "cover.png")
                next.await()
            }
        }
        assertEquals(ScreenEvents.NavigateToPodcastEpisodeViewer(7L, "Morning", "cover.png"), event)
    }

    @Test
    fun noStoredConfigGivesTheError() {
        viewModel.getPodcastData()
        awaitState { viewModel.podcastViewerState.value.error.isNotEmpty() }
        assertTrue(viewModel.podcastViewerState.value.podcasts.isEmpty())
    }
}
