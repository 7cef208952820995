package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.constants.Constants
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.util.XmlPodcastParserImpl
import com.sollario.stubs.ContentServer
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastFeedTest {

    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())

    @Test
    fun episodesComeBackFromRss() {
        val rss = await { api.getRssFeed(Constants.XML_BASE_URL + "riverside-weekly") }!!
        val items = XmlPodcastParserImpl().parseFeed(rss)
        assertEquals("Riverside Weekly", items[0].title)
        assertEquals(listOf("ep-3", "ep-2", "ep-1"), items.drop(1).map { it.guid })
        assertEquals("Testing the flood barriers", items[1].itunesSubtitle)
        assertEquals("Riverside Gazette", items[1].itunesAuthor)
    }

    @Test
    fun movedFeedIsFollowedAndAFailedMoveEnds() {
        ContentServerTesting.server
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
