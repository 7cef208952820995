/*
 * Checks podcast episodes against downloads in one in-memory database. The test expects an episode
 * to count as downloaded while a download row holds its enclosure URL as downloadUrl, and to go
 * back to not downloaded when that row is deleted. Episodes and downloads are written straight
 * through the DAOs, then read back through the podcast and download use cases. Those use cases'
 * flows end in Resource.Success, or in Resource.Error with a fixed message when nothing is stored.
 */
package com.sollario.livesdk.data

import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.mapper.DownloadPodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.managers.download.DownloadStatus
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.DownloadsRepositoryImpl
import com.sollario.livesdk.repository.PodcastRepositoryImpl
import com.sollario.livesdk.usecases.GetDownloadsUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodeFromDBUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodesForPodcastUseCase
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastDownloadsTest {
    private lateinit var db: LiveSdkDatabase
    private lateinit var podcasts: PodcastRepositoryImpl

    @Before
    fun setUp() {
        db = inMemoryDatabase()
        podcasts = PodcastRepositoryImpl(db.podcastDao(), db.downloadsDao(), PodcastEpisodeEntityMapper(), DownloadPodcastEpisodeEntityMapper())
    }

    @After
    fun tearDown() = db.close()

    /**
     * Builds an episode row with a null id, so the database assigns one; the enclosure is the URL
     * matched against downloads.
     */
    private fun episode(podcastId: Long, title: String, enclosure: String) = PodcastEpisodeEntity(
        null, podcastId, title, "About $title", "12:30", "Mon, 14 Dec 2026", "https://img/$title.png", "14 Dec 2026",
        enclosure, "Ada", null, null, "guid-$title"
    )

    /**
     * A download row whose metadata map is stored with it and read back below.
     */
    private fun download(url: String) = DownloadEntity(
        uri = "file:///downloads/1.mp3", fileName = "Episode one", description = "About it[Author: Ada]", status = 8,
        downloadType = "audio_podcast", author = "Ada", downloadUrl = url, metadata = hashMapOf("time" to "12:30", "date" to "14 Dec 2026")
    )

    @Test
    fun episodesCarryTheirDownloadedFlagAndADownloadIsListedAndDeleted() = runBlocking {
        // The episode of podcast 8 is stored so the test can check that it is filtered out of
        // podcast 7's list.
        db.podcastDao().insertPodcastEpisodes(
            listOf(episode(7, "one", "https://audio/one.mp3"), episode(7, "two", "https://audio/two.mp3"), episode(8, "other", "https://audio/x.mp3"))
        )
        db.downloadsDao().insertDownload(download("https://audio/one.mp3"))

        val episodes = (GetPodcastEpisodesForPodcastUseCase(podcasts)(7).last() as Resource.Success).data!!
        // Episode "one" matches the download by URL and shows DOWNLOAD_FINISHED, while "two" has
        // no download and shows NOT_DOWNLOADED.
        assertEquals(listOf("one" to DownloadStatus.DOWNLOAD_FINISHED, "two" to DownloadStatus.NOT_DOWNLOADED),
            episodes.map { it.title to it.downloadStatus })
        // episodeId is assigned on insert, so it is taken from the list read back rather than
        // known in advance.
        val stored = (GetPodcastEpisodeFromDBUseCase(podcasts)(episodes[1].episodeId!!).last() as Resource.Success).data!!
        assertEquals("https://audio/two.mp3", stored.enclosure)

        val getDownloads = GetDownloadsUseCase(DownloadsRepositoryImpl(db.downloadsDao()))
        val listed = (getDownloads().last() as Resource.Success).data!!
        assertEquals(listOf("https://audio/one.mp3"), listed.map { it.downloadUrl })
        assertEquals("12:30", listed[0].metadata?.get("time"))

        db.downloadsDao().delete(listed[0])
        // With the downloads table empty, the downloads flow ends in Error rather than a Success
        // with an empty list.
        assertEquals("No podcasts found", (getDownloads().last() as Resource.Error).message)
        // The flag follows the downloads table: once the row is gone, episode "one" reads as
        // NOT_DOWNLOADED without the episode row being rewritten.
        assertEquals(DownloadStatus.NOT_DOWNLOADED, podcasts.getPodcastEpisodesByPodcast(7)[0].downloadStatus)
    }

    @Test
    fun podcastWithoutStoredEpisodesGivesError() = runBlocking {
        // Podcast 99 and episode 99 have nothing stored, and the two use cases report different
        // messages for that.
        assertEquals("No episodes were returned", (GetPodcastEpisodesForPodcastUseCase(podcasts)(99).last() as Resource.Error).message)
        assertEquals("No episode was returned", (GetPodcastEpisodeFromDBUseCase(podcasts)(99).last() as Resource.Error).message)
    }
}
