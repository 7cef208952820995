/*
 * Wires PodcastViewerScreenViewModel to real repositories over an in-memory database and checks
 * the download status it gives a stored episode. Two episodes are inserted along with one download
 * row whose uri matches the second episode's enclosure, and then each is loaded by id. A load
 * needs three calls in order: setEpisodeId picks the episode, getPodcastEpisode with a podcast
 * title starts the read, and the no-argument getPodcastEpisode exposes the result that load polls
 * for.
 */
package com.sollario.livesdk.viewmodels

import android.os.Looper
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.DownloadPodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.managers.download.DownloadStatus
import com.sollario.livesdk.repository.DownloadsRepositoryImpl
import com.sollario.livesdk.repository.PodcastRepositoryImpl
import com.sollario.livesdk.usecases.GetDownloadsUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodeFromDBUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An episode's page: the stored episode, marked downloaded only when its file was downloaded. */
@RunWith(RobolectricTestRunner::class)
class PodcastViewerScreenViewModelTest {
    /**
     * A new database for each test instance, closed in tearDown.
     */
    private val db = inMemoryDatabase()
    private val viewModel = PodcastViewerScreenViewModel(
        GetPodcastEpisodeFromDBUseCase(
            PodcastRepositoryImpl(db.podcastDao(), db.downloadsDao(), PodcastEpisodeEntityMapper(), DownloadPodcastEpisodeEntityMapper())
        ),
        GetDownloadsUseCase(DownloadsRepositoryImpl(db.downloadsDao())),
        PodcastEpisodeEntityMapper()
    )

    @After
    fun tearDown() = db.close()

    /**
     * The id is null so that the database assigns one, read back by title; the episode belongs to
     * podcast 1, and its title also fills the last field.
     */
    private fun episode(title: String, enclosure: String) = PodcastEpisodeEntity(
        null, 1L, title, "", "12:00", "", "", "", enclosure, "", "", "", title
    )

    private fun load(id: Long): com.sollario.livesdk.data.model.PodcastEpisode {
        viewModel.setEpisodeId(id)
        viewModel.getPodcastEpisode("Riverside Weekly")
        val deadline = System.currentTimeMillis() + 10_000
        // Waits for the requested id, not for any value, because the episode from the previous
        // load stays exposed until the new one arrives.
        while (viewModel.getPodcastEpisode().value?.episodeId != id) {
            check(System.currentTimeMillis() < deadline) { "no episode in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return viewModel.getPodcastEpisode().value!!
    }

    @Test
    fun storedEpisodeIsMarkedDownloadedOnlyWhenItsFileWas() {
        runBlocking {
            db.podcastDao().insertPodcastEpisodes(listOf(episode("One", "https://pod.example/1.mp3"), episode("Two", "https://pod.example/2.mp3")))
            // Only episode Two's enclosure has a download row, with uri and downloadUrl both equal
            // to it; One has none, so it must come back NOT_DOWNLOADED.
            db.downloadsDao().insertDownload(
                DownloadEntity(uri = "https://pod.example/2.mp3", fileName = "Two", description = "", status = 0,
                    downloadType = "audio_podcast", author = "", downloadUrl = "https://pod.example/2.mp3")
            )
        }
        // Maps each title to the id the database assigned.
        val ids = runBlocking { db.podcastDao().getPodcastEpisodesByPodcast(1L) }.associate { it.title to it.id!! }

        assertEquals(DownloadStatus.DOWNLOAD_FINISHED, load(ids.getValue("Two")).downloadStatus)
        val one = load(ids.getValue("One"))
        assertEquals("One", one.title)
        assertEquals(DownloadStatus.NOT_DOWNLOADED, one.downloadStatus)
    }
}
