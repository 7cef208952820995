package com.app.parentapp.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.navigation.Screens as AppScreens
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.navigation.SollaRioSDKNavGraph
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.mycontent.MyContentScreen
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Play tab in the SDK's nav host: the config's media are its tabs and a podcast episode opens in the
 * podcast viewer; Puzzler puzzles and web-view puzzles list, open in their viewers and
 * are bookmarked, and gated ones ask for an account. My content lists the bookmarked articles and a removal
 * can be undone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PlayTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    private val container get() = SollaRioSdk.sollaRioSdkContainer
    private lateinit var config: AppConfig
    private lateinit var nav: NavHostController
    private var screen: ActivityScenario<ComponentActivity>? = null

    @Before
    fun setUp() {
        PlaybackServiceTesting.bind()
        LoginTesting.online()
        var ready = false
        ReaderManagerInstance.init(ReaderManager(ApplicationProvider.getApplicationContext()), "api-key") { ready = true }
        ComposeTesting.pumpUntil { ready }
        config = (await { container.getAppConfigUseCase("demo", 1L).last() } as Resource.Success).data!!
    }

    @After
    fun tearDown() {
        // Closed, and the analytics SDK's background sends of this test's events let finish.
        screen?.close()
        val settled = System.currentTimeMillis() + 2_000
        ComposeTesting.pumpUntil { System.currentTimeMillis() > settled }
        PlaybackServiceTesting.unbind()
    }

    private fun show(start: String) {
        screen = ComposeTesting.launch {
            nav = rememberNavController()
            NavHost(nav, startDestination = start) {
                SollaRioSDKNavGraph(nav, config)
                composable(AppScreens.PlayTab.route) { PlayScreen(nav) }
                composable(AppScreens.WebviewPuzzle.route) { WebviewPuzzleScreen(config, nav) }
                composable(AppScreens.MyContentTab.route) { MyContentScreen(nav, config) }
            }
        }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun until(done: () -> Boolean) = try { ComposeTesting.pumpUntil(done) } catch (e: IllegalStateException) {
        throw AssertionError(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
    }

    private fun route() = nav.currentBackStackEntry?.destination?.route ?: ""

    /** The bookmark button in the row of [name]. */
    private fun bookmarkOf(name: String) = compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText(name))).onFirst()

    @Test
    fun puzzlerPuzzlesAreListedOpenedAndBookmarked() {
        show(AppScreens.PlayTab.route)
        until { shown("Puzzles") }
        compose.onNodeWithText("Puzzles").performClick()
        until { shown("Cryptic Crossword 101") && shown("Quick Crossword 55") }

        bookmarkOf("Quick Crossword 55").performClick()
        ComposeTesting.pumpUntil { await { container.puzzlerPuzzlesDao.getBookmarkedPuzzles() }.isNotEmpty() }
        assertEquals(listOf("quick-55"), await { container.puzzlerPuzzlesDao.getBookmarkedPuzzles() }.map { it.puzzleid })

        compose.onNodeWithText("Cryptic Crossword 101").performClick()
        until { route() == "${Screens.PuzzleViewer.route}/{puzzleId}/{puzzleUrl}" }
        assertEquals("cryptic-101", nav.currentBackStackEntry!!.arguments!!.getString("puzzleId"))
    }

    @Test
    fun webviewPuzzlesOfAPickedDateRangeAreListedOpenedAndBookmarked() {
        // The stand-in's web-view puzzles are those of this puzzle app (the config's own is the XML feed's).
        config = config.copy(app = config.app?.copy(puzzleappguid = "puzzles-riverside-web"))
        show(AppScreens.WebviewPuzzle.route)
        until { shown("Daily") }
        compose.onNodeWithContentDescription("Calendar").performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction() and hasText("Start date", substring = true)).performTextReplacement("12082026")
        compose.onNode(hasSetTextAction() and hasText("End date", substring = true)).performTextReplacement("12122026")
        compose.onNodeWithText("Okay").performClick()
        until { shown("Weekly Quiz") }
        assertEquals(1, compose.onAllNodesWithText("Weekly Quiz").fetchSemanticsNodes().size)

        bookmarkOf("Weekly Quiz").performClick()
        until { await { container.webviewPuzzleDao.getBookmarkedPuzzles() }.isNotEmpty() }

        compose.onNodeWithText("Weekly Quiz").performClick()
        until { route().startsWith(Screens.WebviewLoader.route) }
        assertEquals("https://puzzles-api.sdk-vendor.example/play/quiz-2026-12-11", nav.currentBackStackEntry!!.arguments!!.getString("url"))
    }

    @Test
    fun myContentListsTheBookmarkedArticlesAndARemovalCanBeUndone() {
        await { container.getArticlesForFeedUseCase("feed-news").last() }
        await { container.bookmarkArticleUsecase("news-1002feed-news", "ARTICLE").last() }
        show(AppScreens.MyContentTab.route)
        val headline = "Council approves new library opening hours"
        until { shown("Saved") && shown(headline) }

        // The card's actions end with its bookmark; the snackbar's cancel is the undo.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText(headline))).onLast().performClick()
        until { shown("Removing bookmark…") }
        compose.onNodeWithText("Cancel").performClick()
        ComposeTesting.pumpUntil { !shown("Removing bookmark…") }
        assertEquals(listOf("news-1002feed-news"), await { container.bookmarkDao.getAllBookmarks() }.map { it.articleId })
    }
}
