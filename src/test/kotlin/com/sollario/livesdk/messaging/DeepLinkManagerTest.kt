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
 * helper then opens the article, edition page, replica article or web page the saved link names.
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
        // The helper is done with the link: it removes it (else it could remove the next test's, as the preferences are re-pointed).
        ComposeTesting.pumpUntil { LiveSDKPreferences.getString(DeepLinkManager.DEEPLINK_MODEL, null) == null }
        bus.cancel()
        System.clearProperty(ContentHosts.PROPERTY)
    }

    /**
     * The next activity the app started, once it has and the helper is done with the link (it removes the link it
     * opened) and watches the saved link: it starts watching only after handling the link saved before it was built,
     * and a link saved before that, or before it removes the last one, would be missed or removed.
     */
    private fun opened(): Intent {
        var next: Intent? = null
        ComposeTesting.pumpUntil { next = shadowOf(SettingsTesting.app).nextStartedActivity; next != null }
        ComposeTesting.pumpUntil { LiveSDKPreferences.getString(DeepLinkManager.DEEPLINK_MODEL, null) == null && watched() }
        return next!!
    }

    /** Whether a listener (the helper's watch) is registered on the live SDK's preferences. */
    private fun watched(): Boolean {
        val preferences = LiveSDKPreferences.getInstance()
        fun field(name: String) = preferences.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(preferences)
        return synchronized(field("mLock")) { (field("mListeners") as Map<*, *>).isNotEmpty() }
    }

    @Test
    fun savedLinksOpenTheEditionPageTheReplicaArticleAndTheWebPageTheyName() {
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        SettingsTesting.startReader()
        val reader = ReaderManagerInstance.getInstance()
        reader.classManager.pageBrowserClass = PSPageBrowserActivity::class.java // as the code screen sets it (AppCodeActivity)
        var stored = false
        reader.contentManager.insertEdition(ReaderEdition().apply { editionGuid = "ed-2026-12-14"; publicationId = "pub-riverside-daily" },
            object : IContentManager.IContentListener<PageCollection> { override fun deliverContent(content: PageCollection?) { stored = true } })
        ComposeTesting.pumpUntil { stored }
        val container = SollaRioSdk.sollaRioSdkContainer
        awaitWithMainLooper { container.getAppConfigUseCase("demo", 1L).last() }
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup() // the app's screen, which the reader manager keeps (weakly)

        // Saved before the helper is built, as the launch extras are: it handles the saved link once the sections load.
        DeepLinkManager.saveDeepLinkData(Bundle().apply { putString("URI", "https://riverside.example/paper?edid=ed-2026-12-14&pnum=3") })
        container.deepLinkHelper
        val page = opened()
        assertEquals(PSPageBrowserActivity::class.java.name, page.component?.className)
        assertEquals("ed-2026-12-14", page.getStringExtra("arg_edition_id"))
        assertEquals(3, page.getIntExtra("arg_page_num", 0))

        DeepLinkManager.saveDeepLinkData(Bundle().apply { putString("artguid", "ed-2026-12-14-a1") })
        val article = opened()
        assertEquals("html", article.getStringExtra("arg_contentType"))
        assertEquals("Bridge repairs close river crossing. Engineers start work on the bearings.", article.getStringExtra("htmlContent"))

        // A link that is no article of the feeds opens as a web page.
        DeepLinkManager.saveDeepLinkData(Bundle().apply { putString("url", "https://riverside.example/events") })
        val web = opened()
        assertEquals("webview", web.getStringExtra("arg_contentType"))
        assertEquals("https://riverside.example/events", web.getStringExtra("url"))
        screen.close()
        System.clearProperty(ContentHosts.PROPERTY)
    }
}
