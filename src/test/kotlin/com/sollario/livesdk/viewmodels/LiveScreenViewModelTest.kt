/*
 * Drives the live screen's view model against a stub content server that serves a temporary copy
 * of the content tree, so a test can rewrite feed files without touching the shared content. Each
 * test binds the playback service, points the content host property at the server, loads the demo
 * app config through the container's use case and only then creates the view model from the
 * factory; tearDown undoes the binding, the property and the server. Loads finish on background
 * threads and on the Robolectric main looper, so every check that waits goes through pumpUntil.
 */
package com.sollario.livesdk.viewmodels

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.data.storeTopics
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentHosts
import com.sollario.stubs.ContentServer
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The live screen's view model from the container the Application builds: the config's sections
 * and sub-sections, each feed's cards, refresh, the stored feed offline, most-read and topics.
 */
@RunWith(RobolectricTestRunner::class)
class LiveScreenViewModelTest {
    /**
     * A new temporary directory for each test instance; setUp copies the found content into it, so
     * edits made by one test never reach the next.
     */
    private val content: Path = Files.createTempDirectory("content")
    private lateinit var server: ContentServer
    private val container get() = SollaRioSdk.sollaRioSdkContainer
    private lateinit var viewModel: LiveScreenViewModel

    @Before
    fun setUp() {
        PlaybackServiceTesting.bind()
        ContentServer.findContent().toFile().copyRecursively(content.toFile())
        server = ContentServer.start(0, content)
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        // last() waits for the config flow's final emission, so the config is in place before the
        // view model is built and before sections are read from it.
        awaitWithMainLooper { container.getAppConfigUseCase("demo", 1L).last() }
        viewModel = container.liveScreenViewModelFactory.create()
    }

    @After
    fun tearDown() {
        PlaybackServiceTesting.unbind()
        System.clearProperty(ContentHosts.PROPERTY)
        // The property is cleared before the server stops, so later tests in the process don't
        // reach a stopped server.
        server.stop()
    }

    /**
     * Idles the main looper between checks so posted LiveData updates and main-thread
     * continuations run, and sleeps 5 ms so background threads can progress; check fails with "not
     * done in time" once 15 000 ms have passed.
     */
    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not done in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun loadSections() {
        // The call runs in the view model's own scope, whose work lands on the main looper under
        // Robolectric, so loadedSections only turns true once pumpUntil idles the looper.
        viewModel.viewModelScope.launch { viewModel.getSectionsFromConfig(ApplicationProvider.getApplicationContext(), false) }
        pumpUntil { viewModel.loadedSections.value == true }
    }

    /**
     * Flattens every cached page for the feed guid into its cards' headlines, in order; a feed
     * that is not cached gives an empty list instead of null.
     */
    private fun headlines(feedGuid: String) =
        viewModel.mPageCacheLiveData.value?.get(feedGuid)?.flatMap { card -> card.articleCards.map { it.articleHeadline } }.orEmpty()

    @Test
    fun sectionsSubSectionsAndEachFeedLoad() {
        loadSections()
        assertEquals(listOf("News", "Sport"), viewModel.sectionsList.value?.map { it?.name })
        assertEquals(listOf("Latest"), viewModel.subSectionsMapLiveData.value?.get("News")?.single()?.subSections?.map { it?.name })
        // Two sections, News and Sport, give a page count of 2.
        assertEquals(2, viewModel.pageCount.value)
        // Every section's feed is loaded, not only the one on screen.
        pumpUntil { headlines("feed-news").isNotEmpty() && headlines("feed-sport").isNotEmpty() }
        assertEquals("Bridge repairs close river crossing for a week", headlines("feed-news").first())
        // The first section's feed becomes the current one.
        assertEquals("feed-news", viewModel.currentFeedGuid)
    }

    @Test
    fun aBookmarkUpdateBeforeAnyFeedIsCurrentLeavesLaterUpdatesMarkingTheCard() {
        // A card's article id joins the article's and its feed's ids, as bookmarks store it.
        val update = ActionEvent("BOOKMARK_UPDATED", hashMapOf("articleId" to "news-1001feed-news", "addbookmark" to true))
        // Sent and handled before loadSections, so no feed is current when the view model sees it;
        // the same update sent later must still mark the card.
        ActionEventBus.sendActionEvent(update)
        shadowOf(Looper.getMainLooper()).idle()
        loadSections()
        pumpUntil { headlines("feed-news").isNotEmpty() }

        ActionEventBus.sendActionEvent(update)
        // Waits until the card with the joined id in feed-news has isBookmarked set.
        pumpUntil { viewModel.mPageCacheLiveData.value?.get("feed-news")?.flatMap { it.articleCards }?.any { it.articleId == "news-1001feed-news" && it.isBookmarked } == true }
    }

    @Test
    fun aVideoCardOnARecreatedScreenGetsAPlayerOfThatScreenWithItsVideo() {
        loadSections()
        // A hand-built card whose videoId is what the player should be given.
        val card = ArticleCardData(articleId = "art-1", bookmarkType = "", articleFeedGuid = "feed-news", articleHeadline = "Flood footage",
            shareLink = "", sectionName = "News", imageURL = null, publishedDate = null, audio = null, cardInfo = null, videoId = "vid-1")
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The pair is the size asked of the player; !! checks that a player comes back for a video
        // card.
        val player = viewModel.createPlayer(screen, card, 320 to 180)!!
        viewModel.updatePlayer(player, card) {}
        // A second call for the same activity and card returns the same instance, so the player is
        // kept for that screen.
        assertSame(player, viewModel.createPlayer(screen, card, 320 to 180))

        // The screen rotated: its new activity gets its own player, given the video again.
        val rotated = Robolectric.buildActivity(Activity::class.java).setup().get()
        val again = viewModel.createPlayer(rotated, card, 320 to 180)!!
        assertSame(rotated, again.context)
        viewModel.updatePlayer(again, card) {}
        assertEquals("vid-1", again.config?.videoId)
    }

    @Test
    fun pullRefreshShowsTheFeedsNewArticlesAndStopsTheSpinner() {
        loadSections()
        pumpUntil { headlines("feed-news").isNotEmpty() }
        val feed = content.resolve("feeds/feed-news.json")
        // The first headline in the temp copy is replaced, so the refreshed data can be told apart
        // from the cached cards.
        Files.writeString(feed, Files.readString(feed).replace("Bridge repairs close river crossing for a week", "Bridge reopens early"))

        // The spinner is set on first, as a pull does; the wait then needs the spinner cleared and
        // the rewritten headline first.
        viewModel.setRefreshing(true)
        viewModel.refreshArticles("Latest", "feed-news", isPullRefresh = true, isTablet = false)
        pumpUntil { !viewModel.isRefreshing.value && headlines("feed-news").firstOrNull() == "Bridge reopens early" }
    }

    @Test
    fun offlineTheStoredFeedIsShownAndAManualRefreshIsThrottled() {
        loadSections()
        pumpUntil { headlines("feed-sport").isNotEmpty() }
        val online = headlines("feed-sport")
        // Repoints the content host so that fetches no longer reach the stub server.
        System.setProperty(ContentHosts.PROPERTY, "http://127.0.0.1:1")

        // Empties the in-memory cache, so any headlines seen next must come from the store;
        // matching the online list shows the stored feed is the one shown.
        viewModel._mPageCacheLiveData.value = emptyMap()
        viewModel.fetchArticlesForSubSection("Sport", "feed-sport")
        pumpUntil { headlines("feed-sport").isNotEmpty() }
        assertEquals(online, headlines("feed-sport"))

        // A non-pull refresh within six hours of the last fetch does not fetch.
        viewModel.setRefreshing(true)
        viewModel.refreshArticles("Sport", "feed-sport", isPullRefresh = false, isTablet = false)
        // Checked right after the call without pumping, so a throttled refresh clears the spinner
        // at once.
        assertFalse(viewModel.isRefreshing.value)
    }

    @Test
    fun mostReadFeedIsFetchedAndStored() {
        viewModel.fetchMostReadArticles("feed-news")
        // awaitWithMainLooper runs the DAO query while idling the looper; pumpUntil repeats it
        // until the most-read fetch has stored rows for the feed.
        pumpUntil { awaitWithMainLooper { container.articleDao.getArticlesForFeedWithBookmarking("feed-news") }.isNotEmpty() }
    }

    @Test
    fun followedTopicsFilterAndOrderTheSections() {
        // Sport is stored as followed by default and News with following = false, so only Sport
        // should be listed and only its feed loaded.
        val topics = Gson().toJson(listOf(FollowingSectionData("Sport"), FollowingSectionData("News", following = false)))
        // Stored before loadSections so the filter applies to this load.
        storeTopics(topics)
        try {
            loadSections()
            assertEquals(listOf("Sport"), viewModel.sectionsList.value?.map { it?.name })
            pumpUntil { headlines("feed-sport").isNotEmpty() }
            assertTrue(headlines("feed-news").isEmpty())
        } finally {
            // The preferences store outlives the test's application.
            storeTopics("")
        }
    }
}
