/*
 * Checks bookmarking for three kinds of puzzle against a fresh in-memory database in each test:
 * regular puzzles through the update and listing use cases, puzzles fetched from a stub content
 * server's endpoint, and webview puzzles through their own use cases. Each use case returns a
 * flow, and the test takes its last emission, expecting a Resource.Success that holds the stored
 * list. Regular and endpoint puzzles also pass through the shared bookmark repository, so the test
 * reads the bookmark table directly to see which row was written or removed.
 */
package com.sollario.livesdk.data

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.mapper.WebviewPuzzleEntityMapper
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.BookmarkRepositoryImpl
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepositoryImpl
import com.sollario.livesdk.repository.PuzzlesRepositoryImpl
import com.sollario.livesdk.repository.WebviewPuzzleRepositoryImpl
import com.sollario.livesdk.usecases.BookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetBookmarkWebviewPuzzleUsecase
import com.sollario.livesdk.usecases.GetBookmarkedPuzzlerPuzzlesUseCase
import com.sollario.livesdk.usecases.GetBookmarkedPuzzlesUseCase
import com.sollario.livesdk.usecases.PuzzlerUserCase
import com.sollario.livesdk.usecases.UpdatePuzzleUseCase
import com.sollario.livesdk.usecases.UpdatePuzzlerPuzzleUseCase
import com.sollario.livesdk.util.XmlPuzzleParser
import com.sollario.stubs.ContentServer
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the application context that the Room builder and the API client need.
 */
@RunWith(RobolectricTestRunner::class)
class PuzzleBookmarksTest {
    /**
     * Rebuilt in setUp for every test and closed in tearDown, so no bookmark carries over from one
     * test to the next.
     */
    private lateinit var db: LiveSdkDatabase
    private lateinit var api: SollaRioApi

    @Before
    fun setUp() {
        db = inMemoryDatabase()
        // The API client is built on the Robolectric application context, and each repository
        // receives it at construction.
        api = SollaRioApi(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun puzzleIsBookmarkedListedAndUnbookmarked() = runBlocking {
        // The feed parser is not needed to store a puzzle's bookmark.
        val parser = object : XmlPuzzleParser {
            // Returning null means any feed parse yields no puzzles, so only the bookmark path can
            // put puzzles into the listing.
            override fun parseFeed(rssXml: String, existingPuzzles: HashMap<String, Puzzle>?): List<Puzzle>? = null
        }
        val repository = PuzzlesRepositoryImpl(db.puzzlesDao(), api, parser)
        val update = UpdatePuzzleUseCase(repository, BookmarkRepositoryImpl(db.bookmarkDao()))
        // The boolean argument is bookmarkStatus, set to true here; the bookmark row is looked up
        // by the id "sudoku-1", as the getBookmark calls below show.
        val puzzle = Puzzle("Sudoku", "sudoku-1", "game", "Short", "Long", "phone,tablet", emptyList(), emptyList(), listOf("Logic"), emptyList(), true, "2026-12-14")

        // last() collects the whole flow, so the write has finished before the listing is read.
        assertTrue(update(puzzle).last() is Resource.Success)
        val listed = (GetBookmarkedPuzzlesUseCase(repository)().last() as Resource.Success).data!!
        assertEquals(listOf(puzzle), listed)
        // The bookmark row written for a regular puzzle is tagged with the type "PUZZLE".
        assertEquals("PUZZLE", db.bookmarkDao().getBookmark("sudoku-1")?.bookmarkType)

        // Updating the same puzzle with bookmarkStatus false drops it from the listing and deletes
        // its bookmark row, as the next two assertions check.
        update(puzzle.copy(bookmarkStatus = false)).last()
        assertEquals(emptyList<Puzzle>(), (GetBookmarkedPuzzlesUseCase(repository)().last() as Resource.Success).data)
        assertEquals(null, db.bookmarkDao().getBookmark("sudoku-1"))
    }

    @Test
    fun puzzlerPuzzleFromTheEndpointIsBookmarkedAndListed() {
        // Port 0 lets the stub server pick a free port. Setting the content host property to its
        // base URL is what lets the fixed URL below be answered with the two stub puzzles.
        val server = ContentServer.start(0)
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        try {
            val repository = PuzzlerPuzzlesRepositoryImpl(db.puzzlerPuzzlesDao(), api)
            val url = "https://puzzler.sdk-vendor.example/puzzler-riverside/puzzles.json"
            // awaitWithMainLooper runs the fetch off the main thread while it idles the main
            // looper, because Volley posts its responses there.
            val puzzles = (awaitWithMainLooper { PuzzlerUserCase(repository)(url).last() } as Resource.Success).data!!
            assertEquals(listOf("cryptic-101", "quick-55"), puzzles.map { it.puzzleid })

            // apply changes the fetched item in place, so chosen is the same object as puzzles[1],
            // whose id is "quick-55".
            val chosen = puzzles[1].apply { bookmarkStatus = true }
            awaitWithMainLooper { UpdatePuzzlerPuzzleUseCase(repository, BookmarkRepositoryImpl(db.bookmarkDao()))(chosen).last() }
            val bookmarked = (awaitWithMainLooper { GetBookmarkedPuzzlerPuzzlesUseCase(repository)().last() } as Resource.Success).data!!
            assertEquals(listOf("quick-55"), bookmarked.map { it.puzzleid })

            // A second fetch from the endpoint comes back carrying the stored bookmark state: the
            // first puzzle is false and quick-55 is true.
            val again = awaitWithMainLooper { repository.getPuzzlesFromUrl(url) }
            assertEquals(listOf(false, true), again.map { it.bookmarkStatus })
        } finally {
            System.clearProperty(ContentHosts.PROPERTY)
            server.stop()
        }
    }

    @Test
    fun webviewPuzzleIsBookmarkedListedAndUnbookmarked() = runBlocking {
        // Webview puzzles take no bookmark-repository step; their use cases work through this
        // repository and its entity mapper alone.
        val repository = WebviewPuzzleRepositoryImpl(db.webviewPuzzleDao(), WebviewPuzzleEntityMapper())
        val puzzle = PuzzleDetails("Wordsearch", "https://puzzles/wordsearch", "https://img/w.png", true, "2026-12-14")

        BookmarkWebviewPuzzleUsecase(repository)(puzzle).last()
        assertEquals(listOf(puzzle), (GetBookmarkWebviewPuzzleUsecase(repository)().last() as Resource.Success).data)

        // Passing bookmarkStatus false through the same bookmark use case removes the puzzle, so
        // the listing that follows is empty.
        BookmarkWebviewPuzzleUsecase(repository)(puzzle.copy(bookmarkStatus = false)).last()
        assertEquals(emptyList<PuzzleDetails>(), (GetBookmarkWebviewPuzzleUsecase(repository)().last() as Resource.Success).data)
    }
}
