package brinelor

import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.logins.LoginTesting.app
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.managers.entitlements.EntitlementsManager
import com.sollario.livesdk.managers.entitlements.EntitlementsManager.Factory.MeterArticleAccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's security manager, as the reader SDK the app starts holds it: with the store unpaid,
 * the reader opens only to a signed-in reader, and only the publications the portal grants; a free
 * article opens to anyone, a premium one asks a signed-out reader for an account.
 */
@RunWith(RobolectricTestRunner::class)
class LiveAppSecurityManagerTest {

    @Test
    fun readerOpensToTheSignedInReaderForTheGrantedPublicationOnly() {
        val security = LoginTesting.startAppSdk()
        assertFalse(security.isLoggedIn())
        assertFalse(security.hasAccess("Reader", false, "ed-1", "pub-riverside-daily"))
        assertFalse(security.hasAccess("App", null, null, null))
        val free = ArticlesItem(uniqueID = "news-1", contentAccessLevel = "free")
        val premium = ArticlesItem(uniqueID = "news-2", contentAccessLevel = "premium")
        assertEquals(MeterArticleAccess.ALLOWED, EntitlementsManager.read(free))
        assertEquals(MeterArticleAccess.METERED, EntitlementsManager.read(premium))

        val wrong = Answer().also { security.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "nope"), null, it) }.await()
        assertEquals(false, wrong.succeeded)
        assertFalse(security.hasAccess("App", null, null, null))

        val signIn = Answer().also { security.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"), null, it) }.await()
        assertEquals(true, signIn.succeeded)
        assertEquals("cust-1001", security.getUserDetails().customerId)
        assertTrue(security.hasAccess("App", null, null, null))
        assertTrue(security.hasAccess("Reader", false, "ed-1", "pub-riverside-daily"))
        assertFalse(security.hasAccess("Reader", false, "ed-1", "pub-other"))
        assertEquals(MeterArticleAccess.ALLOWED, EntitlementsManager.read(premium))

        val out = Answer().also { security.logout(app, it) }.await()
        assertEquals(true, out.succeeded)
        assertFalse(security.hasAccess("Reader", false, "ed-1", "pub-riverside-daily"))
        assertFalse(security.hasSubscription())
    }
}
