package com.app.parentapp.viewmodels

import androidx.fragment.app.FragmentActivity
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import brinelor.LiveAppSecurityManager
import com.app.parentapp.payments.PaymentsManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.reader_sdk.waitOnMain
import com.sollario.stubs.PlayStoreBilling
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The account and paywall screens' view model over the app's security manager: with no store
 * nothing is listed or restored; signing in opens the account; a purchase the store (here the test)
 * reports paid, or a paid subscription a restore finds, keeps its receipt and opens the reader.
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
        val restore = Answer().also { security.restorePurchases(activity, it) }.await()
        assertEquals(false, restore.succeeded)
        assertEquals(false, model.hasSubscription())

        model.login(hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"))
        waitOnMain { model.signedIn.value == true }
        assertTrue(security.isLoggedIn())
        assertEquals(false, model.shownPaywall.value)
    }

    @Test
    fun aPaidAnswerSavesTheReceiptAndOpensAccess() {
        val (config, security, payments) = startWithAConnectedStore()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = PaymentsViewModel(SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase).apply { appConfig = config }
        model.setupSkus()
        waitOnMain { !model.skus.value.isNullOrEmpty() }

        model.startPurchase(activity, model.skus.value!!.single())
        // The store as this test answers it: the purchase paid
        val paid = """{"orderId":"GPA.7","packageName":"com.app.parentapp","productId":"riverside.reader.monthly","purchaseTime":1,""" +
            """"purchaseState":0,"purchaseToken":"token-7","obfuscatedAccountId":"acct-7","quantity":1,"autoRenewing":true,"acknowledged":false}"""
        payments.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), mutableListOf(Purchase(paid, "signature")))

        assertEquals("Purchase complete", ShadowToast.getTextOfLatestToast())
        waitOnMain { awaitWithMainLooper { SollaRioSdk.sollaRioSdkContainer.receiptDao.getAllReceipts() }.any { it.receiptId == "GPA.7" } }
        assertTrue(security.hasSubscription())
        assertTrue(security.hasAccess("Reader", false, "ed-1", "pub-other"))

        // A purchase the store answers with no order id (as it answers a promo code's) doesn't crash the app
        val crashes = ArrayList<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes += e } // what ends the app on a device
        model.startPurchase(activity, model.skus.value!!.single())
        payments.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), mutableListOf(Purchase(paid.replace(""""orderId":"GPA.7",""", ""), "signature")))
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun aRestoreThatFindsAPaidSubscriptionOpensAccess() {
        val paid = """{"orderId":"GPA.8","packageName":"com.app.parentapp","productId":"riverside.reader.monthly","purchaseTime":1,""" +
            """"purchaseState":0,"purchaseToken":"token-8","quantity":1,"autoRenewing":true,"acknowledged":true}"""
        // The store as this test answers it: holding one paid subscription once bought (elsewhere)
        var bought = false
        val (_, security) = startWithAConnectedStore(object : PlayStoreBilling() {
            override fun owned(type: String?) = if (bought && type == "subs") listOf(paid to "signature") else emptyList()
        })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertFalse(security.hasAccess("Reader", false, "ed-1", "pub-other"))
        bought = true

        val restore = Answer().also { security.restorePurchases(activity, it) }.await()
        assertEquals(true, restore.succeeded)
        assertTrue(security.hasSubscription())
        assertTrue(security.hasAccess("Reader", false, "ed-1", "pub-other"))
    }

    /**
     * The demo config and the app's security manager over it (stored as the code screen stores it) once its payments
     * manager has loaded the configured products and connected to the store stand-in.
     */
    private fun startWithAConnectedStore(store: PlayStoreBilling = PlayStoreBilling()): Triple<AppConfig, LiveAppSecurityManager, PaymentsManager> {
        PlayStoreBilling.install(store)
        val config = LoginTesting.start()
        awaitWithMainLooper { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() }
        val security = LoginTesting.startAppSdk(config)
        val payments = security.paymentsManager as PaymentsManager
        waitOnMain { payments.productsHelper.availableProducts != null && security.isInitComplete() }
        return Triple(config, security, payments)
    }
}
