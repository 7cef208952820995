package com.app.parentapp.viewmodels

import androidx.fragment.app.FragmentActivity
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.reader_sdk.waitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The account and paywall screens' view model over the app's security manager: with no store
 * nothing is listed, bought or restored; signing in opens the account.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentsViewModelTest {

    @Test
    fun unpaidNothingIsListedBoughtOrRestoredAndSigningInOpensTheAccount() {
        val config = LoginTesting.start()
        val security = LoginTesting.startAppSdk(config)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = PaymentsViewModel(SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase).apply { appConfig = config }
        assertSame(security, model.securityManager)

        model.setupSkus()
        assertEquals(emptyList<SKUHolder>(), model.skus.value)
        model.startPurchase(activity, SKUHolder("riverside.reader.monthly", "Monthly", "£4.99", null))
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast())
        val restore = Answer().also { security.restorePurchases(activity, it) }.await()
        assertEquals(false, restore.succeeded)
        assertEquals(false, model.hasSubscription())

        model.login(hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"))
        waitOnMain { model.signedIn.value == true }
        assertTrue(security.isLoggedIn())
        assertEquals(false, model.shownPaywall.value)
    }
}
