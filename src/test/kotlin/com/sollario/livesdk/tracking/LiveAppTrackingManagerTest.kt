/*
 * Checks that LiveAppTrackingManager builds one tracker per configured type and that an event
 * reaches every tracker with its parameter template filled from the event's values. The
 * trackingManager helper gives setup the keys and the configs, then starts an activity, and
 * getTrackers is read only after that. What each system received is read back from
 * Analytics.viewEvents, the Mather listener's tracked list, the Firebase system's log lines and an
 * Amplitude plugin. The last test sets tracking up through LiveAppSdkManager and drives it from
 * TopicSelectorViewModel.
 */
package com.sollario.livesdk.tracking

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.logins.TestKeyStore
import com.amplitude.core.Amplitude
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin
import com.comscore.Analytics
import com.matheranalytics.listener.tracker.MListener
import com.sollario.configlib.model.App
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.TrackingEvent
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.livesdk.bus.TopicSelectorEventBus
import com.sollario.livesdk.bus.event.TopicSelectorUpdateEvent
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.data.storeTopics
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.tracking.system.AmplitudeTrackingSystem
import com.sollario.livesdk.tracking.system.FirebaseTrackingSystem
import com.sollario.livesdk.tracking.system.MatherTrackingSystem
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.TopicSelectorViewModel
import com.sollario.reader_sdk.ReaderManager
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The live app's tracking manager builds a system for each configured type once an activity has
 * started, and an event reaches each of them with its template's tokens filled in.
 */
@RunWith(RobolectricTestRunner::class)
class LiveAppTrackingManagerTest {

    /**
     * The Robolectric application, shared by ReaderManager, the SDK manager and the topic toggles.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Every system built here gets the same custom values; only the type and its events differ
     * between calls.
     */
    private fun system(type: String, vararg events: TrackingEvent) = TrackingSystemConfig(
        type = type,
        events = events.toList(),
        customValues = hashMapOf("cookieDomain" to "news.example", "customerId" to "cust-1", "marketId" to "market-1")
    )

    /**
     * Template values hold tokens: %HEADLINE% and %SECTION% are replaced from the event's
     * parameters and the surrounding text stays, so "Section %SECTION%" becomes "Section News" for
     * the card below.
     */
    private val shareEvent = TrackingEvent(
        "com.sollario.articleSDK.share", "Article Shared",
        hashMapOf("title" to "%HEADLINE%", "section" to "Section %SECTION%")
    )

    private fun trackingManager(vararg systems: TrackingSystemConfig): LiveAppTrackingManager {
        val manager = LiveAppTrackingManager(ReaderManager(app))
        val configs = TrackingSystemConfigs().apply { addAll(systems) }
        // The keys map carries the Amplitude API key and the comScore pubid that the systems are
        // built with.
        manager.setup(hashMapOf("amplitudeApiKey" to "amp-key", "comscorepubid" to "pub-1"), configs)
        // The activity is started after setup because the trackers are built only once an activity
        // has started.
        Robolectric.buildActivity(Activity::class.java).setup()
        return manager
    }

    /**
     * Only the headline and sectionName feed the share template's tokens; the other fields fill
     * the constructor.
     */
    private fun card() = ArticleCardData(
        articleId = "art-1", bookmarkType = "", articleFeedGuid = "feed-news",
        articleHeadline = "Bridge reopens", shareLink = "https://news.example/bridge",
        sectionName = "News", imageURL = null, publishedDate = null, audio = null, cardInfo = null
    )

    @Test
    fun anEventReachesEachConfiguredSystemWithItsTemplateFilled() {
        // All four types get the same share event, so one trackEvent call can be checked in each
        // system.
        val manager = trackingManager(
            system("amplitudeAnalytics", shareEvent), system("firebaseAnalytics", shareEvent),
            system("comscoreAnalytics", shareEvent), system("Mather", shareEvent)
        )
        val trackers = manager.getTrackers()
        // Exactly one tracker per configured type, keyed by the type string.
        assertEquals(setOf("amplitudeAnalytics", "firebaseAnalytics", "comscoreAnalytics", "Mather"), trackers.keys)
        // The plugin may run off the test thread, so the list is synchronized and polled below
        // rather than read at once.
        val amplitudeEvents = Collections.synchronizedList(mutableListOf<BaseEvent>())
        (trackers["amplitudeAnalytics"] as AmplitudeTrackingSystem).amplitude.add(object : Plugin {
            // A Before plugin sees each event before it is sent on, which lets the test record it.
            override val type = Plugin.Type.Before
            override lateinit var amplitude: Amplitude
            override fun execute(event: BaseEvent): BaseEvent { amplitudeEvents.add(event); return event }
        })
        // Cleared so the log check below sees only this event's lines.
        ShadowLog.clear()

        // prepareArticleEventParameters turns the card into the token values; trackEvent must
        // report the event as handled.
        assertTrue(manager.trackEvent("com.sollario.articleSDK.share", manager.prepareArticleEventParameters(card())))

        // Both tokens filled: the headline as is, and the section inside its fixed prefix.
        val filled = mapOf("title" to "Bridge reopens", "section" to "Section News")
        assertEquals(filled, Analytics.viewEvents.last())
        // The listener sits in a private field, so it is read by reflection.
        val mather = MatherTrackingSystem::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(trackers["Mather"]) as MListener
        // In the Mather system the title lands under pageTitle and the section under section.
        assertEquals("Bridge reopens", mather.tracked.last().fields["pageTitle"])
        assertEquals("Section News", mather.tracked.last().fields["section"])
        // The Firebase system is checked through its log lines, which hold each parameter as "key
        // = value".
        assertTrue(ShadowLog.getLogsForTag(FirebaseTrackingSystem::class.java.simpleName)
            .any { it.msg.contains("title = Bridge reopens") && it.msg.contains("section = Section News") })
        // The Amplitude event is polled for up to 10 seconds, every 10 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (amplitudeEvents.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // The event type is the config's event name, "Article Shared", not the event key.
        assertEquals("Article Shared", amplitudeEvents.single().eventType)
        assertEquals(filled, amplitudeEvents.single().eventProperties)
    }

    @Test
    fun aReplicaFrontPageIsNamedSoByEachSystem() {
        // Both the key and the value are the page-name token; the assertions show that only the
        // value is filled.
        val pageView = TrackingEvent("com.sollario.replica.pageView", "Page Viewed", hashMapOf("%PAGE_NAME%" to "%PAGE_NAME%"))
        val manager = trackingManager(system("firebaseAnalytics", pageView), system("comscoreAnalytics", pageView))
        ShadowLog.clear()

        // The page name "1" is expected to come out as "front replica page" in both systems, under
        // the unchanged key.
        manager.trackEvent("com.sollario.replica.pageView", hashMapOf("%PAGE_NAME%" to "1"))

        assertTrue(ShadowLog.getLogsForTag(FirebaseTrackingSystem::class.java.simpleName).any { it.msg.contains("%PAGE_NAME% = front replica page") })
        assertEquals("front replica page", Analytics.viewEvents.last()?.get("%PAGE_NAME%"))
    }

    @Test
    fun eventsTheConfigDoesNotNameAreNotSent() {
        val manager = trackingManager(system("comscoreAnalytics", shareEvent))
        // The count before the call; an event missing from the config must not add to it.
        val sent = Analytics.viewEvents.size

        // This key is not in the comScore config's event list.
        manager.trackEvent("com.sollario.feedEdition.homeScreen", hashMapOf())

        assertEquals(sent, Analytics.viewEvents.size)
    }

    @Test
    fun unfollowingATopicIsTrackedAsRemovedAndFollowingAsAdded() {
        // Two events that differ only in their "change" value, so the last comScore event shows
        // which way the toggle went.
        val topicEvents = arrayOf(
            TrackingEvent("action.topicAdded", "topic", hashMapOf("change" to "added")),
            TrackingEvent("action.topicRemoved", "topic", hashMapOf("change" to "removed"))
        )
        // the app's SDK manager (as AppCodeActivity.initReaderSdk makes it) sets tracking up from the mapped config
        TestKeyStore.install() // the app's security manager keeps the user's preferences encrypted
        // The SDK manager maps the config model's tracking configs into its tracking setup.
        LiveAppSdkManager().apply {
            initSdk(app, "api-key", null)
            val tracking = TrackingSystemConfigs().apply { add(system("comscoreAnalytics", *topicEvents)) }
            // The config model carries only tracking, with an empty keys map.
            setConfigModel(ConfigModel(App(null, tracking = tracking, keys = hashMapOf())))
        }
        // As in trackingManager, the activity starts after the tracking setup so the trackers get
        // built.
        Robolectric.buildActivity(Activity::class.java).setup()
        // The view model's config use case is backed by a repository with no stored config.
        val viewModel = TopicSelectorViewModel(GetAppConfigResponseUseCase(NoStoredConfig))
        // The section starts as followed, so the first toggle unfollows it and the second follows
        // it again.
        viewModel.sectionsList.add(FollowingSectionData("News", "World", following = true))
        // Each toggle also stores the followed topics and then says so on the topic bus. The store outlives the
        // test's application (a write left half done holds it for every later test): the test waits for both
        // writes, then empties the store again.
        val updates = mutableListOf<TopicSelectorUpdateEvent>()
        // With the Unconfined dispatcher, collection starts on this thread before the first
        // toggle, so neither update is missed.
        val listening = CoroutineScope(Dispatchers.Unconfined).launch { TopicSelectorEventBus.topicSelectorUpdateEvents().collect { updates.add(it) } }

        viewModel.toggleFollowing(viewModel.sectionsList[0], app)
        // Unfollowing sends the topicRemoved event.
        assertEquals("removed", Analytics.viewEvents.last()?.get("change"))

        viewModel.toggleFollowing(viewModel.sectionsList[0], app)
        // Following again sends topicAdded.
        assertEquals("added", Analytics.viewEvents.last()?.get("change"))
        ComposeTesting.pumpUntil { updates.size == 2 }
        // The collector is cancelled so it does not outlive the test.
        listening.cancel()
        storeTopics("")
    }

    /**
     * Every call returns null or does nothing, so the view model finds no stored config.
     */
    private object NoStoredConfig : com.sollario.livesdk.repository.AppConfigRepository {
        override suspend fun getAppConfig(shortcode: String, cacheBuster: Long?) = null
        override suspend fun refreshAppConfig(shortcode: String) = null
        override suspend fun getAppConfigFromStore() = null
        override suspend fun deleteAppConfig() {}
    }
}
