package com.sollario.livesdk.messaging

import android.os.Bundle
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.util.LiveSDKPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A push's extras become the saved deep link: keys in any case, each with its fallback key, and
 * the edition and page taken from the link when the extras give none.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkManagerTest {

    @Test
    fun pushExtrasAreSavedAsTheDeepLink() {
        val extras = Bundle().apply {
            putString("ArtGuid", "art-1")
            putString("FEEDGUID", "feed-2")
            putString("URI", "https://news.example/open?edid=ed-5&pnum=4")
        }

        val model = DeepLinkManager.saveDeepLinkData(extras)!!

        assertEquals("art-1", model.articleGuid)
        assertEquals("feed-2", model.feedGuid)
        assertEquals("ed-5", model.editionGuid)
        assertEquals(4, model.pageNum)
        assertEquals("https://news.example/open?edid=ed-5&pnum=4", model.url)
        assertEquals(true, LiveSDKPreferences.getString(DeepLinkManager.DEEPLINK_MODEL, null)?.contains("ed-5"))
    }

    @Test
    fun extrasWithNothingToOpenSaveNothing() {
        assertNull(DeepLinkManager.saveDeepLinkData(Bundle().apply { putString("other", "x") }))
    }
}
