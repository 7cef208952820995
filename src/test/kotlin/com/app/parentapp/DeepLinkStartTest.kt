/*
 * Drives a cold start whose launch intent carries a push's feed guid and headline as extras. The
 * launcher activity opens first, and the main looper is pumped until it starts MainActivity, whose
 * intent is then launched by hand. A probe coroutine is started before either launch and records
 * two things: the shell's routes from AppEventBus, and the headline of each OpenSingleArticle
 * action event. The test waits for an article route, then expects exactly the one pushed headline.
 * The playback-service binding and the probe are created per test and undone in the teardown.
 */
package com.app.parentapp

import android.content.Intent
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.bus.AppEventBus
import com.app.parentapp.logins.TestKeyStore
import com.app.parentapp.util.AppReaderPreferences
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.timessdk.SdkManagerInstance
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A push's deep link on the launch intent, from the launcher to the article it names. No compose rule here: under
 * one, effects resume on the thread that ended their wait, so the shell's router ran on the deep-link manager's
 * pool and its navigation reached media3 off the main thread. Here, as on a device, Compose's effects run on the
 * main thread (frames come as the main looper's clock moves).
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkStartTest {
    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private var probe: Job? = null

    @Before
    fun pointAtTheServer() {
        // Set before any launch, so the app's content requests go to the test server's base URL.
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        TestKeyStore.install()
        SdkManagerInstance.init(null)
        PlaybackServiceTesting.bind()
    }

    @After
    fun endPlaybackService() {
        // Cancelling stops both collectors, so they don't keep recording events from later tests.
        // The probe is null if the test failed before starting it.
        probe?.cancel()
        PlaybackServiceTesting.unbind()
    }

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not done in time" }
            // idleFor moves the main looper's clock one 16 ms frame per turn instead of only
            // running work already due, so Compose's frames keep coming.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // The sleep lets background threads (network, disk) make progress between frames. The
            // check above ends the wait after 30 real seconds.
            Thread.sleep(5)
        }
    }

    @Test
    fun aDeepLinkOnTheLaunchIntentOpensItsArticleAfterTheStart() {
        val routes = Collections.synchronizedList(mutableListOf<String>())
        val opened = Collections.synchronizedList(mutableListOf<String?>())
        // Unconfined runs the launched body at once on this thread until its first suspension, so
        // both collectors are subscribed before the launch below can send anything.
        probe = CoroutineScope(Dispatchers.Unconfined).launch {
            launch { AppEventBus.actionUpdateEvent().collect { routes += it.event } }
            // Only OpenSingleArticle events are kept; their "article" param is cast to
            // ArticlesItem and its headline is recorded.
            ActionEventBus.actionEvents().collect { if (it.event == "OpenSingleArticle") opened += (it.params["article"] as ArticlesItem).headline }
        }
        // A stored short code plus both first-start flags set to false make this a later start,
        // with no code screen, helper screens or onboarding.
        AppReaderPreferences.putString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, "demo")
        AppReaderPreferences.putBoolean(SharedPrefsConstants.FIRST_START_UP.name, false)
        AppReaderPreferences.putBoolean(SharedPrefsConstants.ONBOARD_START.name, false)
        val headline = "Council approves new library opening hours"
        val launcher = ActivityScenario.launch<android.app.Activity>(
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtras(bundleOf("feedGuid" to "feed-news", "headline" to headline))
        )
        var next: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents for other activities are
        // read and dropped until one names MainActivity.
        pumpUntil { next = shadowOf(app).nextStartedActivity; next?.component?.className == MainActivity::class.java.name }
        // Robolectric records the started intent without opening it, so MainActivity is launched
        // from it here.
        val main = ActivityScenario.launch<MainActivity>(next!!)

        pumpUntil { routes.any { it.startsWith("article_screen/") } }
        // A duplicate open of the article would leave two entries and fail this check.
        assertEquals(listOf(headline), opened.toList())
        main.close()
        launcher.close()
    }
}
