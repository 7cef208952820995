/*
 * Drives EntitlementsManager.read with a user and a config set up per test, and checks the access
 * it returns. The cases are: free and metered articles counted against the free-trial page limit,
 * the reset of the metering window, premium articles for paying users, and entitlement matching
 * for signed-in users. user() replaces the reader-manager singleton with one whose security
 * manager answers login, payment and the verifier's entitlements from fixed values. config()
 * installs a config model in the SDK manager singleton. Read counts live in the live SDK
 * preferences, which setUp clears, so every test starts with no article read.
 */
package com.sollario.livesdk.managers

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.sollario.configlib.model.App
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.FreeTrial
import com.sollario.configlib.model.SubscriptionsConfig
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.helpers.AccessArticleHelper
import com.sollario.livesdk.managers.entitlements.EntitlementsManager
import com.sollario.livesdk.managers.entitlements.EntitlementsManager.Factory.MeterArticleAccess
import com.sollario.livesdk.managers.verification.IVerificationListener
import com.sollario.livesdk.managers.verification.IVerificationManager
import com.sollario.livesdk.managers.verification.VerificationResponse
import com.sollario.livesdk.managers.verification.VerificationResponseParser
import com.sollario.livesdk.util.LiveSDKPreferences
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class EntitlementsManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The verifier's last answer, as a signed-in user's verification left it. */
    class AnsweredVerification(private val answer: VerificationResponse?) : IVerificationManager {
        // Every member except getResponse is empty or reports no check due, so a call to verify
        // access does nothing here.
        override fun setup() {}
        override fun verifyAccess(context: Context, appId: Int, contentBody: HashMap<String, Any>, listener: IVerificationListener?) {}
        override fun handleVerificationResponse(json: JSONObject?, listener: IVerificationListener?, params: HashMap<String, Any>, fromCache: Boolean) {}
        override fun getVerificationResponseParser(extras: Bundle?) = VerificationResponseParser(extras)
        override fun nextCheck(): Instant? = null
        override fun lastCheck(): Instant? = null
        override fun shouldCheckAgain() = false
        override fun onLogout() {}
        override fun getResponse() = answer
        override fun loadResponse() {}
    }

    /**
     * The reader manager's security manager for a test user: it answers login and access from its
     * constructor flags instead of from a real sign-in.
     */
    class UserSecurityManager(readerManager: IReaderManager, private val loggedIn: Boolean, private val paid: Boolean, entitlements: List<String>?) :
        LiveSdkSecurityManager(readerManager) {
        /**
         * Swaps in a verification manager whose stored response carries the given entitlement
         * list; null means the verifier reported none.
         */
        init { mVerificationManager = AnsweredVerification(VerificationResponse(entitlements = entitlements)) }
        override fun isLoggedIn() = loggedIn
        /**
         * hasAccess returns paid whatever access type or edition is asked about.
         */
        override fun hasAccess(accessType: String, isFeedEdition: Boolean?, editionGuid: String?, publicationGuid: String?) = paid
    }

    /**
     * The defaults describe a signed-out, non-paying user with no entitlements; setUp calls it, so
     * every test starts from that user.
     */
    private fun user(loggedIn: Boolean = false, paid: Boolean = false, entitlements: List<String>? = null) {
        // Reflection writes the singleton's private static field, so later lookups through
        // ReaderManagerInstance get this manager; calling user() again part way through a test
        // switches the user.
        ReaderManagerInstance::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, object : ReaderManager(app) {
            override fun getNewSecurityManager(readerManager: IReaderManager): ISecurityManager =
                UserSecurityManager(readerManager, loggedIn, paid, entitlements)
        })
    }

    /**
     * freeTrial holds the metering settings; configEntitlements maps an article's entitlement name
     * to the entitlement the verifier returns.
     */
    private fun config(freeTrial: FreeTrial?, configEntitlements: Map<String, String>? = null) {
        SdkManagerInstance.init(SdkManager().apply {
            configModel = ConfigModel(App("account", entitlements = configEntitlements), subscriptions = SubscriptionsConfig(freetrial = freeTrial))
        })
    }

    private fun article(id: String, level: String, entitlements: List<String> = emptyList()) =
        ArticlesItem(uniqueID = id, contentAccessLevel = level, entitlements = entitlements)

    @Before
    fun setUp() {
        LiveSDKPreferences.init(app)
        // Clearing and committing at once removes the read-article record and metering time that
        // earlier tests in the same process left behind.
        LiveSDKPreferences.getInstance().edit().clear().commit()
        user()
    }

    @Test
    fun meteredArticlesAreFreeUntilTheLimitThenMetered() {
        // Two free pages: articles a and b each take one.
        config(FreeTrial(freepages = 2))
        assertEquals(MeterArticleAccess.FREE, EntitlementsManager.read(article("a", "metered")))
        assertEquals(MeterArticleAccess.FREE, EntitlementsManager.read(article("b", "metered")))
        // A read article reopens free without using a slot; a new one is over the limit
        assertEquals(MeterArticleAccess.FREE, EntitlementsManager.read(article("a", "metered")))
        // c is the third distinct metered article, one past the limit of two.
        assertEquals(MeterArticleAccess.METERED, EntitlementsManager.read(article("c", "metered")))
        // Free articles are open and not counted
        assertEquals(MeterArticleAccess.ALLOWED, EntitlementsManager.read(article("d", "free")))
    }

    @Test
    fun freeArticlesAreMeteredWhenTheConfigSaysSo() {
        // With meterfreearticles set, free articles are metered too, and with zero free pages the
        // first one is already METERED.
        config(FreeTrial(freepages = 0, meterfreearticles = true))
        assertEquals(MeterArticleAccess.METERED, EntitlementsManager.read(article("a", "free")))
    }

    @Test
    fun anExpiredMeteringWindowStartsTheCountAgain() {
        config(FreeTrial(freepages = 2, daystoresetmetering = 2))
        EntitlementsManager.read(article("a", "metered"))
        // METERING_TIME is in epoch seconds. Moving it three days back passes the two-day window,
        // so a's read no longer counts: b and c take the two free pages and d is metered.
        LiveSDKPreferences.putLong(EntitlementsManager.METERING_TIME, System.currentTimeMillis() / 1000 - 3 * 24 * 3600)
        assertEquals(MeterArticleAccess.FREE, EntitlementsManager.read(article("b", "metered")))
        assertEquals(MeterArticleAccess.FREE, EntitlementsManager.read(article("c", "metered")))
        assertEquals(MeterArticleAccess.METERED, EntitlementsManager.read(article("d", "metered")))
    }

    @Test
    fun anExpiredWindowFreesArticlesAgainOnceTheLimitWasReached() {
        config(FreeTrial(freepages = 1, daystoresetmetering = 1))
        EntitlementsManager.read(article("a", "metered"))
        // One free page: a takes it, so b is metered.
        assertEquals(MeterArticleAccess.METERED, EntitlementsManager.read(article("b", "metered")))
        // Two days back passes the one-day window, so the same article b, refused a moment ago,
        // reads free.
        LiveSDKPreferences.putLong(EntitlementsManager.METERING_TIME, System.currentTimeMillis() / 1000 - 2 * 24 * 3600)
        assertEquals(MeterArticleAccess.FREE, EntitlementsManager.read(article("b", "metered")))
    }

    @Test
    fun premiumArticlesOpenOnlyToPayingUsers() {
        config(FreeTrial(freepages = 5))
        // Five free pages do not open a premium article for a non-paying user.
        assertEquals(MeterArticleAccess.METERED, EntitlementsManager.read(article("a", "premium")))
        user(paid = true)
        // Only the user changed, and the same article now comes back PREMIUM.
        assertEquals(MeterArticleAccess.PREMIUM, EntitlementsManager.read(article("a", "premium")))
    }

    @Test
    fun signedInUserOpensArticlesByEntitlement() {
        // Zero free pages, so any article not opened by an entitlement comes back METERED.
        config(FreeTrial(freepages = 0), mapOf("sports" to "ent-sports", "all" to "ent-all"))
        user(loggedIn = true, entitlements = listOf("ent-sports"))
        // The article's entitlement is matched through the config's map
        assertEquals(MeterArticleAccess.ALLOWED, EntitlementsManager.read(article("a", "premium", listOf("sports"))))
        // "news" is not in the config's map, so the user's "ent-sports" does not match it.
        assertEquals(MeterArticleAccess.METERED, EntitlementsManager.read(article("b", "premium", listOf("news"))))
        // An article naming no entitlement is open to a signed-in user
        assertEquals(MeterArticleAccess.ALLOWED, EntitlementsManager.read(article("c", "premium")))
        // The config's "all" entitlement opens everything
        user(loggedIn = true, entitlements = listOf("ent-all"))
        // Article b, metered a moment ago under "ent-sports", opens now.
        assertEquals(MeterArticleAccess.ALLOWED, EntitlementsManager.read(article("b", "premium", listOf("news"))))
    }

    @Test
    fun articleAccessLevelsRefuseAMeteredArticle() {
        config(FreeTrial(freepages = 0))
        // The helper returns a map keyed by its own constants; with zero free pages a metered
        // article reports METERED and no access.
        val levels = AccessArticleHelper.getArticleAccessLevels(AppConfig(), article("a", "metered"))
        assertEquals(MeterArticleAccess.METERED, levels[AccessArticleHelper.ACCESSLEVELS])
        assertFalse(levels[AccessArticleHelper.HASACESS] as Boolean)
    }
}
