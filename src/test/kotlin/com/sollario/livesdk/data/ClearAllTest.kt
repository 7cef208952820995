/*
 * Fills every kind of bookmark and download the database holds, then checks that
 * ClearAllBookmarkUseCase and ClearAllDownloadUseCase empty them. Bookmarks live in four places:
 * the bookmark table and three puzzle stores (regular, puzzler and webview). That is why the
 * bookmark use case is given the bookmark DAO and all three puzzle repositories. Downloads live in
 * the downloads table and in the episode rows the podcast repository marks as downloaded, so the
 * download use case gets both repositories. Every repository shares the one in-memory database, so
 * each assertion can read through whichever path is handy.
 */
package com.sollario.livesdk.data

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.entity.BookmarkEntity
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.data.entity.WebviewPuzzleEntity
import com.sollario.livesdk.data.mapper.DownloadPodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.WebviewPuzzleEntityMapper
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.DownloadsRepositoryImpl
import com.sollario.livesdk.repository.PodcastRepositoryImpl
import com.sollario.livesdk.repository.PuzzlerPuzzlesRepositoryImpl
import com.sollario.livesdk.repository.PuzzlesRepositoryImpl
import com.sollario.livesdk.repository.WebviewPuzzleRepositoryImpl
import com.sollario.livesdk.usecases.ClearAllBookmarkUseCase
import com.sollario.livesdk.usecases.ClearAllDownloadUseCase
import com.sollario.livesdk.usecases.UpdateDownloadPodcastEpisodesList
import com.sollario.livesdk.util.XmlPuzzleParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClearAllTest {
    private lateinit var db: LiveSdkDatabase

    @Before
    fun setUp() {
        db = inMemoryDatabase()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun clearingAllBookmarksAndDownloadsEmptiesThem() = runBlocking {
        val api = SollaRioApi(ApplicationProvider.getApplicationContext())
        // A parser that returns null is enough, because this test only calls updatePuzzle and
        // getBookmarkedPuzzles on the puzzles repository and never parses a feed.
        val parser = object : XmlPuzzleParser {
            override fun parseFeed(rssXml: String, existingPuzzles: HashMap<String, Puzzle>?): List<Puzzle>? = null
        }
        val puzzles = PuzzlesRepositoryImpl(db.puzzlesDao(), api, parser)
        val puzzler = PuzzlerPuzzlesRepositoryImpl(db.puzzlerPuzzlesDao(), api)
        val webview = WebviewPuzzleRepositoryImpl(db.webviewPuzzleDao(), WebviewPuzzleEntityMapper())
        val podcasts = PodcastRepositoryImpl(db.podcastDao(), db.downloadsDao(), PodcastEpisodeEntityMapper(), DownloadPodcastEpisodeEntityMapper())

        // The article bookmark goes in through the DAO directly, under key "a1feed-a" with type
        // "ARTICLE".
        db.bookmarkDao().insertBookmark(BookmarkEntity("a1feed-a", "ARTICLE", "", 1))
        // Each puzzle kind is stored through its own path: two through repositories and the
        // webview puzzle through its DAO.
        puzzles.updatePuzzle(Puzzle("Sudoku", "sudoku-1", null, null, null, null, null, null, null, null, true, null))
        puzzler.updatePuzzle(PuzzleItem("Quick", "quick-55", null, null, null, true, null))
        db.webviewPuzzleDao().upsertPuzzle(WebviewPuzzleEntity("Wordsearch", "https://puzzles/w", "t", true, "d"))
        // The download row uses the same URL as the episode's enclosure below, and that shared URL
        // links the two.
        db.downloadsDao().insertDownload(DownloadEntity(uri = "file:///1.mp3", fileName = "One", description = null, status = 8, downloadType = "audio_podcast", author = null, downloadUrl = "https://audio/one.mp3"))
        // Episode 3 of podcast 7 is recorded as downloaded. The assertion that follows proves it
        // is listed before the clear, so the empty result at the end shows the clear removed it.
        UpdateDownloadPodcastEpisodesList(podcasts)(PodcastEpisode(3, 7, "One", "", "1:00", "", "", "", "https://audio/one.mp3", null, null, null, null))
        assertEquals(1, db.podcastDao().getDownloadedEpisodes().size)

        ClearAllBookmarkUseCase(db.bookmarkDao(), puzzles, puzzler, webview)()
        ClearAllDownloadUseCase(DownloadsRepositoryImpl(db.downloadsDao()), podcasts)()

        assertTrue(db.bookmarkDao().getAllBookmarks().isEmpty())
        assertTrue(puzzles.getBookmarkedPuzzles().isEmpty())
        assertTrue(puzzler.getBookmarkedPuzzles().isEmpty())
        assertTrue(webview.getBookmarkedPuzzles().isEmpty())
        assertTrue(db.downloadsDao().getAllDownloads().isEmpty())
        // Clearing the downloads also leaves no episode listed as downloaded.
        assertTrue(db.podcastDao().getDownloadedEpisodes().isEmpty())
    }
}
