/*
 * Builds PushManager instances from the demo config fetched through the API client, with the app
 * section copied to carry Braze or OneSignal settings, and checks which single provider each one
 * enables. The other tests change OneSignal user tags through topic selection and pass a Firebase
 * message through the messaging service to a posted notification. They then check what
 * DeepLinkManager reads from that notification's tap extras and from OneSignal payloads whatever
 * their key case.
 */
package com.sollario.livesdk.messaging

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.OneSignal
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.BrazeConfigs
import com.sollario.livesdk.appconfig.OneSignalConfig
import com.sollario.livesdk.messaging.push.DeepLinkManager
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.messaging.push.provider.OneSignalPushProvider
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Push: the provider the config names is the one enabled, topics reach it, and a push's deep link
 * extras reach the deep link manager.
 */
@RunWith(RobolectricTestRunner::class)
class PushManagerTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * A OneSignal config; its presence in the app section is what the provider choice below turns
     * on.
     */
    private val oneSignal = OneSignalConfig("5eb5a37e-b458-11e3-ac11-000c2940e62c")

    /**
     * await blocks until the API client returns the config; the !! fails the test if none came.
     */
    private fun demoConfig(): AppConfig = await { SollaRioApi(app).GetAppConfig("demo") }!!

    /**
     * Passing null for either setting clears it, so withApp(config) alone leaves the copy with
     * neither Braze nor OneSignal.
     */
    private fun withApp(config: AppConfig, braze: BrazeConfigs? = null, oneSignal: OneSignalConfig? = null) =
        config.copy(app = config.app?.copy(brazeConfigs = braze, oneSignalConfig = oneSignal))

    /**
     * Each call builds a fresh manager, inits it with the application and then sets it up from the
     * config.
     */
    private fun setUp(config: AppConfig) = PushManager().apply { init(app); setup(config) }

    @Test
    fun theConfigChoosesThePushProvider() {
        val config = demoConfig()
        // The demo config alone enables Firebase only.
        assertEquals(listOf("firebase"), setUp(config).enabledProviders.keys.toList())
        assertEquals(listOf("oneSignal"), setUp(withApp(config, oneSignal = oneSignal)).enabledProviders.keys.toList())
        val braze = BrazeConfigs("sdk.braze.example", "braze-key")
        // With both Braze and OneSignal set, only Braze is enabled.
        assertEquals(listOf("braze"), setUp(withApp(config, braze, oneSignal)).enabledProviders.keys.toList())
    }

    @Test
    fun topicsAreSubscribedAndUnsubscribed() {
        val push = setUp(withApp(demoConfig(), oneSignal = oneSignal))

        push.onTopicSelected("feed-news")
        // Selecting a topic sets a OneSignal user tag named after the topic with the value "true";
        // unselecting it removes the tag.
        assertEquals("true", OneSignal.User.getTags()["feed-news"])

        push.onTopicUnselected("feed-news")
        assertNull(OneSignal.User.getTags()["feed-news"])
    }

    @Test
    fun aPushMessagesDeepLinkIsHandedToTheDeepLinkManager() {
        // The shared PushManager instance is set up with the demo config before the messaging
        // service is created.
        PushManager.getInstance().apply { init(app); setup(demoConfig()) }
        val service = Robolectric.setupService(LiveFirebaseMessagingService::class.java)

        // The gcm.n keys carry the notification's title and body; EditionGuid and PNUM are the
        // deep-link extras.
        service.onMessageReceived(RemoteMessage(bundleOf(
            "gcm.n.e" to "1", "gcm.n.title" to "Budget day", "gcm.n.body" to "Read the front page",
            "EditionGuid" to "ed-2026-12-14", "PNUM" to "3"
        )))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Budget day", shadowOf(notification).contentTitle)
        // Tapping it opens the launcher with these extras, which the app saves as the deep link.
        val extras = shadowOf(notification.contentIntent).savedIntent.extras!!
        val model = DeepLinkManager.saveDeepLinkData(extras)!!
        assertEquals("ed-2026-12-14", model.editionGuid)
        // The PNUM string "3" is read as page number 3.
        assertEquals(3, model.pageNum)
    }

    @Test
    fun aOneSignalPayloadKeepsItsEditionAndArticleWhateverTheKeyCase() {
        // The payload keys are lowercased first, so "editionGuid", "ArticleGuid" and "PNUM" are
        // all found by the deep link manager.
        val payload = OneSignalPushProvider(app).convertKeysToLowerCase(
            JSONObject(mapOf("editionGuid" to "ed-7", "ArticleGuid" to "art-2", "PNUM" to "5"))
        )

        val model = DeepLinkManager.saveDeepLinkData(payload)!!

        assertEquals("ed-7", model.editionGuid)
        assertEquals("art-2", model.articleGuid)
        assertEquals(5, model.pageNum)
        // The payload has no link or headline key, so both fields stay null.
        assertNull(model.url)
        assertNull(model.headline)
    }

    @Test
    fun aOneSignalPayloadWithNothingToOpenSavesNoDeepLink() {
        // A payload with none of the deep-link keys returns null.
        assertNull(DeepLinkManager.saveDeepLinkData(JSONObject(mapOf("campaign" to "winter"))))
    }
}
