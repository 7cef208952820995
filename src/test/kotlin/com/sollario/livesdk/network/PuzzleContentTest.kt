/*
 * Tests the puzzle calls of SollaRioApi against the content server. They cover a dated puzzle list
 * read through the repository and stored in its database, and the XML puzzle parser on a
 * hand-written feed. They also cover webview puzzle JSON for an app and a date range, and puzzle
 * zips returned as data URLs. Tests that use XmlPuzzleParserImpl first initialise
 * ReaderManagerInstance and idle the main looper until its callback sets ready. Network calls go
 * through ContentServerTesting.await, and each use case is read at its last emission.
 */
package com.sollario.livesdk.network

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PuzzlesRepositoryImpl
import com.sollario.livesdk.usecases.GetPuzzlesUseCase
import com.sollario.livesdk.usecases.GetWebviewPuzzleDataUsecase
import com.sollario.livesdk.usecases.LoadPuzzlerPuzzleUseCase
import com.sollario.livesdk.util.XmlPuzzleParserImpl
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PuzzleContentTest {

    /**
     * The same context serves the api, the reader manager and the zip loader.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val api = SollaRioApi(context)

    @Test
    fun puzzlesForDatesComeBackForThisDevice() {
        // The parser asks the reader for the device type (a phone here).
        var ready = false
        // The callback flips ready once the reader is set up.
        ReaderManagerInstance.init(ReaderManager(context), "api-key") { ready = true }
        // The main looper is idled until that callback has run.
        while (!ready) shadowOf(Looper.getMainLooper()).idle()
        val db = inMemoryDatabase()
        try {
            // The repository gets its DAO from a fresh in-memory database, so no puzzles are
            // stored from earlier tests.
            val repository = PuzzlesRepositoryImpl(db.puzzlesDao(), api, XmlPuzzleParserImpl())
            // The URL's last two path segments give the date range that the list is limited to.
            val url = "https://puzzles-api.sdk-vendor.example/prod/application/puzzles-riverside/puzzles/2026-12-07/2026-12-14"
            val puzzles = (await { GetPuzzlesUseCase(repository)(url).last() } as Resource.Success).data!!
            // The tablet-only word search of the 13th is left out; the crossword of 20 November is out of range.
            assertEquals(listOf("crossword-2026-12-10", "sudoku-2026-12-12"), puzzles.map { it.key })
            // The sudoku's single technology carries its play URL from the feed.
            assertEquals("https://puzzles-api.sdk-vendor.example/play/sudoku-2026-12-12", puzzles[1].technologies?.single()?.url)
            // The same puzzles are stored in the database as well as returned. They are sorted
            // because DAO order is not assumed.
            assertEquals(listOf("crossword-2026-12-10", "sudoku-2026-12-12"), await { db.puzzlesDao().getAllPuzzles() }.map { it.key }.sorted())
        } finally {
            db.close()
        }
    }

    @Test
    fun aGameWithAnEmptyHeightOrNoKeyLeavesTheOtherGamesWhole() {
        var ready = false
        ReaderManagerInstance.init(ReaderManager(context), "api-key") { ready = true }
        while (!ready) shadowOf(Looper.getMainLooper()).idle()
        // Game a has an empty height beside a width, the second game has no key, and b has only a
        // key.
        val feed = "<games><game><key>a</key><name>A</name><technologies><technology><height></height><width>800</width></technology></technologies></game>" +
            "<game><name>No key</name></game><game><key>b</key></game></games>"
        // The second argument is null here. The !! fails the test if the parser returns null
        // instead of a list.
        val puzzles = XmlPuzzleParserImpl().parseFeed(feed, null)!!
        // The keyless game is left out, and b takes no name from the games before it.
        assertEquals(listOf("a", "b"), puzzles.map { it.key })
        // The empty height does not stop the width from being read.
        assertEquals(800, puzzles[0].technologies?.single()?.width)
        // A null name shows that no field from an earlier game carries over.
        assertNull(puzzles[1].name)
    }

    @Test
    fun webviewPuzzlesForDatesComeBack() {
        // The arguments are an app id and the start and end of a date range.
        val data = await { GetWebviewPuzzleDataUsecase(api)("puzzles-riverside-web", "2026-12-01", "2026-12-14").last() }
        val json = (data as Resource.Success).data!!
        // Games inside the range are present, and the one before it is absent.
        assertTrue(json.contains("quiz-2026-12-11") && json.contains("quiz-2026-12-04"))
        assertTrue(!json.contains("quiz-2026-11-27"))

        // An unknown app ends in Error.
        val none = await { GetWebviewPuzzleDataUsecase(api)("no-such-app", "2026-12-01", "2026-12-14").last() }
        assertTrue(none is Resource.Error)
    }

    @Test
    fun puzzlerPuzzleZipComesAsADataUrl() {
        val loaded = await { LoadPuzzlerPuzzleUseCase(api)("https://puzzler.sdk-vendor.example/puzzler-riverside/quick-55.zip", context).last() }
        assertTrue((loaded as Resource.Success).data!!.startsWith("data:application/zip;base64,"))

        // A zip the server does not have ends in Error.
        val missing = await { LoadPuzzlerPuzzleUseCase(api)("https://puzzler.sdk-vendor.example/puzzler-riverside/no-such.zip", context).last() }
        assertTrue(missing is Resource.Error)
    }
}
