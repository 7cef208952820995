package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.data.mapper.DownloadPodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.data.model.RssFeedModel
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.repository.PodcastRepositoryImpl
import com.sollario.livesdk.usecases.GetPodcastDataUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodesForPodcastUseCase
import com.sollario.livesdk.util.XmlPodcastParser
import com.sollario.livesdk.util.XmlPodcastParserImpl
import com.sollario.stubs.ContentServer
import java.nio.file.Files
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastFeedTest {

    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())

    @Test
    fun podcastEpisodesComeBackFromItsRss() {
        val db = inMemoryDatabase()
        try {
            val configs = AppConfigRepositoryImpl(db.appConfigDao(), api, AppConfigEntityMapper())
            await { configs.getAppConfig("demo", null) }
            // Stored at an earlier showing, before ep-3 was in the feed; ep-2 came (and comes) without a guid.
            await { db.podcastDao().insertPodcastEpisodes(listOf(null, "ep-2", "ep-1").mapIndexed { i, name ->
                PodcastEpisodeEntity(10L + i, 1L, "", "", "", "", "", "", name?.let { "https://feeds.megaphone.fm/riverside-weekly/$it.mp3" },
                    null, null, null, name?.takeIf { it != "ep-2" }) }) }
            // The feed as fetched, with ep-2's guid left out and ep-1's guid given twice (a feed mistake).
            val parser = object : XmlPodcastParser { override fun parseFeed(rssXml: String) = XmlPodcastParserImpl().parseFeed(rssXml)
                .onEach { if (it.guid == "ep-2") it.guid = null } + RssFeedModel().apply { guid = "ep-1"; title = "The bridge question (repeat)" } }
            val podcasts = await { GetPodcastDataUseCase(api, configs, db.podcastDao(), parser)().last() }
            val podcast = (podcasts as Resource.Success).data!!.single()
            assertEquals("Riverside Weekly", podcast.name)

            val repository = PodcastRepositoryImpl(db.podcastDao(), db.downloadsDao(), PodcastEpisodeEntityMapper(), DownloadPodcastEpisodeEntityMapper())
            val episodes = (await { GetPodcastEpisodesForPodcastUseCase(repository)(podcast.id!!).last() } as Resource.Success).data!!
            // The channel record (no guid) first: the episode list draws it as its header.
            assertEquals(listOf(null, "ep-3", null, "ep-1", "ep-1"), episodes.map { it.guid })
            // The channel and the episodes still in the feed keep their ids (ep-2 by its enclosure URL); the new one is
            // listed first all the same, and the second item with ep-1's guid is kept under an id of its own.
            assertEquals(listOf(10L, 11L, 12L), listOf(episodes[0], episodes[2], episodes[3]).map { it.episodeId })
            with(episodes[1]) {
                assertEquals("Ready for the storms", title)
                assertEquals("Testing the flood barriers", itunesSubtitle)
                assertEquals("Riverside Gazette", itunesAuthor)
                assertEquals("13 December 2026", formattedDate)
                assertEquals("https://feeds.megaphone.fm/riverside-weekly/ep-3.mp3", enclosure)
                assertTrue(imageUrl.contains("w=300&h=300"))
            }
        } finally {
            db.close()
        }
    }

    @Test
    fun movedFeedIsFollowedAndAFailedMoveEnds() {
        val dir = Files.createTempDirectory("content")
        Files.createDirectories(dir.resolve("podcasts"))
        Files.writeString(dir.resolve("podcasts/old-name.json"), """{"movedTo": "riverside-weekly"}""")
        Files.writeString(dir.resolve("podcasts/gone.json"), """{"movedTo": "nowhere"}""")
        val moving = ContentServer.start(0, dir)
        try {
            // A second server holds only moved feeds; each answers 301 to the podcast host's https
            // address, which the first stand-in serves.
            val moved = await { api.getRssFeed("${moving.baseUrl()}/feeds.megaphone.fm/old-name") }
            assertEquals(4, XmlPodcastParserImpl().parseFeed(moved!!).size)
            assertNull(await { api.getRssFeed("${moving.baseUrl()}/feeds.megaphone.fm/gone") })
        } finally {
            moving.stop()
        }
    }
}
