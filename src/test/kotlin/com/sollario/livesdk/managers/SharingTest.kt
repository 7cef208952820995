/*
 * Tests both share paths by reading the text of the share intent that the activity starts. The
 * article test fetches the demo config through the API client and builds the message with the
 * share singleton. The page tests build a reader manager whose sharing manager is
 * LiveSharingManager with URL masking on, and call its share method directly.
 */
package com.sollario.livesdk.managers

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.singltons.ShareSingleton
import com.sollario.livesdk.util.ArticleShare
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.sharing.ISharingManager
import com.sollario.reader_sdk.util.PSUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Sharing: an article's message comes from the config's template, and a reader page's message
 * (already filled from the template) gets the masked link from the live app's sharing manager.
 */
@RunWith(RobolectricTestRunner::class)
class SharingTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A created Robolectric activity, so sharing can start activities whose intents the shadow
     * records.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The started intent wraps the share intent in EXTRA_INTENT; the text is read from that inner
     * intent, and it is null when nothing was started.
     */
    private fun sharedText(): String? =
        shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            ?.getStringExtra(Intent.EXTRA_TEXT)

    @Test
    fun anArticlesMessageIsBuiltFromTheConfigsTemplate() {
        // await blocks until the config arrives; the !! fails the test if none did.
        val config = await { SollaRioApi(app).GetAppConfig("demo") }!!
        val article = ArticleShare("Bridge reopens", "https://news.example/bridge", "", "art-1", "", "", "", "false")

        ShareSingleton.instance.share(activity, config, article)

        // The template places the article's title, the app's name and the link; the empty
        // arguments of ArticleShare add nothing to the text.
        assertEquals("Read Bridge reopens in ${PSUtils.getApplicationName(app)}: https://news.example/bridge", sharedText())
    }

    private fun liveSharingManager(): ISharingManager {
        // Overriding getNewSharingManager makes the reader manager's sharingManager a
        // LiveSharingManager.
        val readerManager = object : ReaderManager(app) {
            override fun getNewSharingManager(readerManager: IReaderManager): ISharingManager = LiveSharingManager(readerManager)
        }
        return readerManager.sharingManager.apply {
            // With masking on, the link's host is replaced by the mask:
            // edition.example/page?pnum=3 is shared as share.news.example/page?pnum=3.
            enableUrlMasking(true)
            setUrlMask("share.news.example")
        }
    }

    @Test
    fun aPagesMessageTakesTheMaskedLinkWhereTheTemplatePutsIt() {
        liveSharingManager().share(activity, "Page 3", "Page 3 of today's paper: %s", "https://edition.example/page?pnum=3", null)

        // The masked link fills the template's %s, and two newlines follow the message.
        assertEquals("Page 3 of today's paper: https://share.news.example/page?pnum=3\n\n", sharedText())
    }

    @Test
    fun aMessageWithoutAPlaceForTheLinkGetsTitleAndLinkBelowIt() {
        liveSharingManager().share(activity, "Page 3", "From today's paper", "https://edition.example/page?pnum=3", null)

        // Without a %s, a blank line follows the message, then the title and the masked link, each
        // on its own line.
        assertEquals("From today's paper\n\nPage 3\nhttps://share.news.example/page?pnum=3\n\n", sharedText())
    }
}
