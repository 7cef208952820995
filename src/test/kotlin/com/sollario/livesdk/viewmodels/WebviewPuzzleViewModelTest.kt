/*
 * Exercises WebviewPuzzleViewModel against a stub content server and an in-memory database.
 * fetchPuzzles loads a date range's puzzles into puzzleScreenState, bookmarkPuzzle toggles a
 * puzzle's bookmark and writes or removes its stored row, and getBookmarkedPuzzles fills a
 * separate state from the store. Both bookmark use cases share one repository over the same DAO,
 * so a row written through one is read through the other. Results arrive asynchronously, so each
 * step polls with awaitUntil while idling the main looper.
 */
package com.sollario.livesdk.viewmodels

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.WebviewPuzzleEntityMapper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.WebviewPuzzleRepositoryImpl
import com.sollario.livesdk.usecases.BookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetBookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetWebviewPuzzleDataUsecase
import com.sollario.stubs.ContentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Web-view puzzles: the date range's puzzles, bookmarking one on and off, the bookmarked list. */
@RunWith(RobolectricTestRunner::class)
class WebviewPuzzleViewModelTest {
    private val server = ContentServer.start(0)
    private val db = inMemoryDatabase()
    private lateinit var viewModel: WebviewPuzzleViewModel

    @Before
    fun setUp() {
        // Set before any fetch and cleared in tearDown, so other tests never reach this server.
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        val repository = WebviewPuzzleRepositoryImpl(db.webviewPuzzleDao(), WebviewPuzzleEntityMapper())
        viewModel = WebviewPuzzleViewModel(
            GetWebviewPuzzleDataUsecase(SollaRioApi(ApplicationProvider.getApplicationContext())),
            BookmarkWebviewPuzzleUsecase(repository),
            GetBookmarkWebviewPuzzleUsecase(repository)
        )
    }

    @After
    fun tearDown() {
        System.clearProperty(ContentHosts.PROPERTY)
        server.stop()
        db.close()
    }

    private fun awaitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Reads bookmarked rows straight from the DAO, past the view model, so the store is checked on
     * its own.
     */
    private fun storedUrls() = runBlocking { db.webviewPuzzleDao().getBookmarkedPuzzles() }.map { it.url }

    @Test
    fun puzzlesOfTheRangeAreListedAndBookmarkedOnAndOff() {
        viewModel.fetchPuzzles("puzzles-riverside-web", "2026-12-01", "2026-12-14")
        awaitUntil { viewModel.puzzleScreenState.value.puzzles.isNotEmpty() }
        val puzzles = viewModel.puzzleScreenState.value.puzzles.toList()
        // The range yields two puzzles, listed with the later date first, none of them bookmarked.
        assertEquals(listOf("2026-12-11", "2026-12-04"), puzzles.map { it.date })
        assertTrue(puzzles.none { it.bookmarkStatus })

        val first = puzzles.first()
        viewModel.bookmarkPuzzle(first)
        // The flag flips at once on the same object, while the stored row appears only later,
        // hence the wait.
        assertTrue(first.bookmarkStatus)
        awaitUntil { storedUrls() == listOf(first.url) }
        assertEquals(first.url, viewModel.getPuzzleItem(first.url)?.url)

        // A second fetch must mark the stored puzzle as bookmarked, so fetched puzzles are matched
        // against the store.
        viewModel.fetchPuzzles("puzzles-riverside-web", "2026-12-01", "2026-12-14")
        awaitUntil { viewModel.puzzleScreenState.value.puzzles.any { it.bookmarkStatus } }
        assertEquals(listOf(first.url), viewModel.puzzleScreenState.value.puzzles.filter { it.bookmarkStatus }.map { it.url })
        viewModel.getBookmarkedPuzzles()
        awaitUntil { viewModel.bookmarkedPuzzleScreenDataState.value.puzzles.isNotEmpty() }
        assertEquals(listOf(first.url), viewModel.bookmarkedPuzzleScreenDataState.value.puzzles.map { it.url })

        // getPuzzleItem gives the current instance, whose flag is set, so this call turns the
        // bookmark off, removes the row and leaves the bookmarked state empty.
        viewModel.bookmarkPuzzle(viewModel.getPuzzleItem(first.url)!!)
        awaitUntil { storedUrls().isEmpty() }
        assertTrue(viewModel.bookmarkedPuzzleScreenDataState.value.puzzles.isEmpty())
    }

    @Test
    fun unknownPuzzleAppGivesTheError() {
        // An app id the stub server has no puzzles for gives an error and an empty list.
        viewModel.fetchPuzzles("no-such-app", "2026-12-01", "2026-12-14")
        awaitUntil { viewModel.puzzleScreenState.value.error.isNotEmpty() }
        assertTrue(viewModel.puzzleScreenState.value.puzzles.isEmpty())
    }
}
