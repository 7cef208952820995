package com.sollario.livesdk.navigation

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.ComposeTesting
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The SDK's nav graph as the app hosts it: the Live tab lists the feed's cards, a tapped card opens the
 * article viewer on that article, and the viewer's bookmark stores it (and undo takes it back).
 */
@RunWith(RobolectricTestRunner::class)
class SDKNavGraphTest {
    // Effects resume on the main thread, as on a device (the rule's default dispatcher resumes them
    // on the thread that wakes them): their queue is run from the main thread while waiting.
    private val effects = StandardTestDispatcher()

    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effects)

    private fun pumpUntil(done: () -> Boolean) = ComposeTesting.pumpUntil { effects.scheduler.runCurrent(); done() }

    private val container get() = SollaRioSdk.sollaRioSdkContainer
    private lateinit var nav: NavHostController
    private lateinit var screen: ActivityScenario<ComponentActivity>

    @Before
    fun setUp() {
        PlaybackServiceTesting.bind()
        val config = (await { container.getAppConfigUseCase("demo", 1L).last() } as Resource.Success<AppConfig>).data!!
        screen = ComposeTesting.launch {
            nav = rememberNavController()
            NavHost(nav, startDestination = "SDKROUTE") { SollaRioSDKNavGraph(nav, config) }
        }
        pumpUntil { shown("Council approves new library opening hours") }
    }

    @After
    fun tearDown() {
        // Closed, so no composition of this screen is left running into the next test; and the
        // analytics SDK's background sends of this test's events are let finish meanwhile.
        screen.close()
        val settled = System.currentTimeMillis() + 2_000
        ComposeTesting.pumpUntil { System.currentTimeMillis() > settled }
        PlaybackServiceTesting.unbind()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun openSecondArticle() {
        compose.onNodeWithText("Council approves new library opening hours").performClick()
        pumpUntil { nav.currentBackStackEntry?.destination?.route?.startsWith(Screens.ArticleScreen.route) == true }
    }

    @Test
    fun theLiveTabShowsTheFeedAndACardOpensItsArticle() {
        compose.onNodeWithText("News").assertExists()
        compose.onNodeWithText("Sport").assertExists()
        openSecondArticle()
        val args = nav.currentBackStackEntry!!.arguments!!
        // The card gives its share link as the unique id.
        assertEquals(listOf("https://feeds.sdk-vendor.example/articles/feed-news/news-1002.html", "feed-news", "1"), listOf("uniqueId", "feedguid", "index").map { args.getString(it) })
        compose.onNodeWithContentDescription("back").assertExists()
    }

    @Test
    fun theViewerBookmarksItsArticleAndUndoTakesItBack() {
        openSecondArticle()
        pumpUntil { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size >= 4 }
        // The action bar: back, font size, share, bookmark.
        compose.onAllNodes(hasClickAction())[3].performClick()
        pumpUntil { shown("Bookmarking article…") }
        pumpUntil { awaitWithMainLooper { container.bookmarkDao.getAllBookmarks() }.isNotEmpty() }
        // Stored under the article's key in its feed.
        assertEquals(listOf("news-1002feed-news"), awaitWithMainLooper { container.bookmarkDao.getAllBookmarks() }.map { it.articleId })

        // The snackbar's cancel is the undo.
        compose.onNodeWithText("Cancel").performClick()
        pumpUntil { awaitWithMainLooper { container.bookmarkDao.getAllBookmarks() }.isEmpty() }
    }
}
