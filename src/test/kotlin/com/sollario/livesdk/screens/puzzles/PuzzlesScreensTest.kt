/*
 * Drives the puzzles screen and the bookmarked puzzles page in Compose on the SDK's container.
 * Screens are hosted by ComposeTesting.launch, because the compose rule is empty and starts no
 * activity. MainThreadRule re-posts Compose's dispatch and makes LiveData treat any thread as the
 * main one. Waits go through ComposeTesting.pumpUntil, which idles the main looper for up to 15
 * seconds. DAO reads go through ContentServerTesting.await. The viewer route only records the
 * puzzle id it is given, so the test can see which puzzle was opened.
 */
package com.sollario.livesdk.screens.puzzles

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.screens.mycontent.components.subscreens.BookmarkedPuzzlesPage
import com.sollario.livesdk.ui.shared.CustomSnackBar
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Play tab's puzzles: the puzzle feed's puzzles are listed, one opens in its viewer route, and its
 * bookmark is stored; on My content's bookmarked puzzles page, removing one offers undo.
 */
@RunWith(RobolectricTestRunner::class)
class PuzzlesScreensTest {
    /**
     * This rule launches nothing itself; each test launches its own activity through
     * ComposeTesting.launch.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This rule sets the main thread up before each test and removes the task executor delegate
     * after it.
     */
    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    /**
     * The getter reads the SDK's container afresh each time it is used.
     */
    private val container get() = SollaRioSdk.sollaRioSdkContainer

    @Test
    fun puzzlesAreListedOpenedAndBookmarked() {
        // The puzzle feed's parser asks the reader for the device type (a phone here).
        var ready = false
        // The puzzle parser needs the reader to be set up first.
        ReaderManagerInstance.init(ReaderManager(ApplicationProvider.getApplicationContext()), "api-key") { ready = true }
        // The reader's callback is awaited by idling the main looper.
        ComposeTesting.pumpUntil { ready }
        val stored = await { container.getAppConfigUseCase("demo", 1L).last() }
        // Without a puzzle app guid the screen's own URL is asked (with one, the last seven days).
        val config = (stored as Resource.Success).data!!.let { it.copy(app = it.app?.copy(puzzleappguid = null)) }
        val url = "https://puzzles-api.sdk-vendor.example/prod/application/puzzles-riverside/puzzles/2026-12-07/2026-12-14"
        // The view model is made outside the composition so the test can poll its state.
        val viewModel = container.puzzlesViewModelFactory.create()
        var opened: String? = null
        ComposeTesting.launch {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "puzzles") {
                composable("puzzles") { PuzzlesScreen(config, url, viewModel, nav) }
                // The test records the puzzleId argument instead of showing a viewer.
                composable("${Screens.PuzzleViewer.route}/{puzzleId}") { opened = it.arguments?.getString("puzzleId") }
            }
        }
        // This waits until the view model holds the two puzzles in the feed's range.
        ComposeTesting.pumpUntil { viewModel.state.value.puzzles.size == 2 }
        compose.onNodeWithText("Sudoku").assertExists()

        // Each row is clickable and holds its bookmark icon: [row 1, icon 1, row 2, icon 2].
        compose.onAllNodes(hasClickAction())[1].performClick()
        // Each check awaits the DAO on the IO dispatcher while the main looper is idled, until the
        // bookmark write is stored.
        ComposeTesting.pumpUntil { await { container.puzzlesDao.getBookmarkedPuzzles() }.isNotEmpty() }
        assertEquals(listOf("crossword-2026-12-10"), await { container.puzzlesDao.getBookmarkedPuzzles() }.map { it.key })

        // Clicking the crossword's title opens its viewer route.
        compose.onNodeWithText("Daily Crossword").performClick()
        // waitForIdle lets the navigation settle before the recorded id is read.
        compose.waitForIdle()
        assertEquals("crossword-2026-12-10", opened)
    }

    @Test
    fun aBookmarkedPuzzleIsListedAndItsRemovalCanBeUndone() {
        // The sudoku is stored already bookmarked, so the bookmarked page has one puzzle to list.
        val sudoku = Puzzle("Sudoku", "sudoku-2026-12-12", "sudoku", null, null, null, null, null, null, null, true, "2026-12-12")
        await { container.puzzlesDao.upsertPuzzle(sudoku) }
        // The host state is made outside the composition so the test can check whether a snackbar
        // is showing.
        val host = SnackbarHostState()
        // Hosted as My content hosts its pages: the snackbar's cancel is the undo.
        ComposeTesting.launch {
            val scope = rememberCoroutineScope()
            // The snackbar's dismiss performs its action, which the page takes as undo.
            Scaffold(snackbarHost = {
                SnackbarHost(host) { data ->
                    CustomSnackBar(message = data.visuals.message, onDismiss = { host.currentSnackbarData?.performAction() })
                }
            }) { padding ->
                Box(Modifier.padding(padding)) { BookmarkedPuzzlesPage(rememberNavController(), host, scope) }
            }
        }
        // This waits until the page has read the stored puzzle and drawn it.
        ComposeTesting.pumpUntil { compose.onAllNodesWithText("Sudoku").fetchSemanticsNodes().isNotEmpty() }

        // Index 1 is the bookmark icon of the only row, after the row itself.
        compose.onAllNodes(hasClickAction())[1].performClick()
        // The removal shows its snackbar before anything is deleted for good.
        ComposeTesting.pumpUntil { compose.onAllNodesWithText("Removing puzzle…").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Cancel").performClick()
        // Once the snackbar is gone, its action has been handled.
        ComposeTesting.pumpUntil { host.currentSnackbarData == null }
        // waitForIdle lets the page finish its work before the database is read.
        compose.waitForIdle()
        // After the undo, the puzzle is still bookmarked.
        assertEquals(listOf("sudoku-2026-12-12"), await { container.puzzlesDao.getBookmarkedPuzzles() }.map { it.key })
    }
}
