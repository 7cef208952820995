package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigFetchTest {

    private val api = SollaRioApi(ApplicationProvider.getApplicationContext())

    @Test
    fun configForShortCodeComesBack() {
        val config = await { api.GetAppConfig("demo") }!!
        assertEquals("cfg-demo-1", config.configId)
        assertEquals("app-riverside-0001", config.app?.guid)
        assertEquals(listOf("feed-news", "feed-sport"), config.sections?.map { it?.feedguid })
        assertEquals("feed-news", config.mostReadSectionWidget?.feed)
        assertEquals("pub-riverside-daily", config.firstPublication?.items?.first()?.guid)
        assertEquals(48, config.header?.naturalheight)
        assertEquals(60L, config.app?.autoRefreshArticleInSec)
    }

    @Test
    fun unknownShortCodeGivesNoConfig() {
        assertNull(await { api.GetAppConfig("no-such-code") })
    }
}
