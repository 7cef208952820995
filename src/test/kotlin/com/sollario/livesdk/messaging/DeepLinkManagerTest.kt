package com.sollario.livesdk.messaging

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.sollario.psreadersdk.activity.pagebrowser.PSPageBrowserActivity
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.app.parentapp.screens.settings.SettingsTesting
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.screens.ComposeTesting
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.util.LiveSDKPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A push's extras become the saved deep link: keys in any case, each with its fallback key, and
 * the edition and page taken from the link when the extras give none; the container's deep link
 * helper then opens the article the saved link names.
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

    @Test
    fun aSavedLinkOpensTheArticleItNames() {
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        SettingsTesting.startReader()
        val container = SollaRioSdk.sollaRioSdkContainer
        awaitWithMainLooper { container.getAppConfigUseCase("demo", 1L).last() }
        val events = Collections.synchronizedList(ArrayList<ActionEvent>())
        val bus = CoroutineScope(Dispatchers.Unconfined).launch { ActionEventBus.actionEvents().collect { events.add(it) } }
        container.deepLinkHelper // built as the app builds it: it watches the saved link

        DeepLinkManager.saveDeepLinkData(Bundle().apply { putString("FeedGuid", "feed-news"); putString("Headline", "Council approves new library opening hours") })
        ComposeTesting.pumpUntil { events.any { it.event == "OpenSingleArticle" } }
        val article = events.first { it.event == "OpenSingleArticle" }.params["article"] as ArticlesItem
        assertEquals("Council approves new library opening hours", article.headline)
        bus.cancel()
        System.clearProperty(ContentHosts.PROPERTY)
    }
}
