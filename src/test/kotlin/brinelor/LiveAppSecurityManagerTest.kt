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
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.security.ISecurityCheckListener.ACCESS_RESPONSE
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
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

    /**
     * An edition's open (BasePublicationFragment.handleLoadEdition) and download
     * (BasicNewsstandAdapter) ask the same question and, refused, report the same failure; a page
     * of it is decided by AllowPageAccessListener. Signed out, a premium edition is refused and the
     * account screen is asked for with the caller's listener; signed in and granted, it goes through.
     */
    @Test
    fun anEditionsOpenAndDownloadAskForAnAccountWhenSignedOutAndGoThroughWhenEntitled() {
        val security = LoginTesting.startAppSdk()
        PaymentsViewModel(SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase) // the shell's handler of refusals
        val asked = mutableListOf<ActionEvent>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { ActionEventBus.actionEvents().collect { asked += it } }
        val premiumPage = BaseReaderPage().apply { isEncrypted = true }
        fun openOrDownload(): Answer? {
            if (security.hasAccess("Reader", false, "ed-1", "pub-riverside-daily")) return null
            return Answer().also { security.notifyAccessCheckFailure(ACCESS_RESPONSE.INVALID_ACCESS, it) }
        }
        fun page() = Answer().also { AllowPageAccessListener(it, security, "ed-1", "pub-riverside-daily").deliverContent(premiumPage) }

        val refused = openOrDownload()!!
        assertEquals(listOf("MYACCOUNT"), asked.map { it.event })
        assertTrue(asked[0].params.values.contains(refused))
        val refusedPage = page()
        assertEquals(null, refusedPage.succeeded)
        assertTrue(asked[1].params.values.contains(refusedPage))
        assertEquals(true, Answer().also { AllowPageAccessListener(it, security, "ed-1", "pub-riverside-daily").deliverContent(BaseReaderPage()) }.succeeded)

        Answer().also { security.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"), null, it) }.await()
        assertEquals(null, openOrDownload())
        assertEquals(true, page().succeeded)
        assertEquals(2, asked.size)
        scope.cancel()
    }
}
