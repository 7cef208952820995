package com.app.parentapp.viewmodels

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.*
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import brinelor.LiveAppSecurityManager
import com.app.parentapp.payments.PaymentsManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.reader_sdk.waitOnMain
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
 * reports paid keeps its receipt and opens the reader.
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
        // The store as this test answers it: selling the configured product
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(
            """{"productId":"riverside.reader.monthly","type":"subs","title":"Monthly","name":"Monthly","description":"Monthly",""" +
                """"subscriptionOfferDetails":[{"basePlanId":"monthly","offerIdToken":"offer-1","offerTags":[],"pricingPhases":""" +
                """[{"priceAmountMicros":4990000,"priceCurrencyCode":"GBP","formattedPrice":"£4.99","billingPeriod":"P1M","recurrenceMode":1}]}]}""")
        @Suppress("UNCHECKED_CAST")
        (PaymentsManager::class.java.getDeclaredField("productDetails").apply { isAccessible = true }.get(payments) as HashMap<String, ProductDetails>)["riverside.reader.monthly"] = details

        model.startPurchase(activity, SKUHolder("riverside.reader.monthly", "Monthly", "£4.99", null))
        val paid = """{"orderId":"GPA.7","packageName":"com.app.parentapp","productId":"riverside.reader.monthly","purchaseTime":1,""" +
            """"purchaseState":0,"purchaseToken":"token-7","obfuscatedAccountId":"acct-7","quantity":1,"autoRenewing":true,"acknowledged":false}"""
        payments.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), mutableListOf(Purchase(paid, "signature")))

        assertEquals("Purchase complete", ShadowToast.getTextOfLatestToast())
        waitOnMain { awaitWithMainLooper { SollaRioSdk.sollaRioSdkContainer.receiptDao.getAllReceipts() }.any { it.receiptId == "GPA.7" } }
        assertTrue(security.hasSubscription())
        assertTrue(security.hasAccess("Reader", false, "ed-1", "pub-other"))
    }

    @Test
    fun aRestoreThatFindsAPaidSubscriptionOpensAccess() {
        val (_, security, payments) = startWithAConnectedStore()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val paid = """{"orderId":"GPA.8","packageName":"com.app.parentapp","productId":"riverside.reader.monthly","purchaseTime":1,""" +
            """"purchaseState":0,"purchaseToken":"token-8","quantity":1,"autoRenewing":true,"acknowledged":true}"""
        PaymentsManager::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(payments, StoreHolding(Purchase(paid, "signature")))
        assertFalse(security.hasAccess("Reader", false, "ed-1", "pub-other"))

        val restore = Answer().also { security.restorePurchases(activity, it) }.await()
        assertEquals(true, restore.succeeded)
        assertTrue(security.hasSubscription())
        assertTrue(security.hasAccess("Reader", false, "ed-1", "pub-other"))
    }

    /**
     * The demo config and the app's security manager over it (stored as the code screen stores it) once its payments
     * manager has loaded the configured products, and its store connected as these tests answer it.
     */
    private fun startWithAConnectedStore(): Triple<AppConfig, LiveAppSecurityManager, PaymentsManager> {
        val config = LoginTesting.start()
        awaitWithMainLooper { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() }
        val security = LoginTesting.startAppSdk(config)
        val payments = security.paymentsManager as PaymentsManager
        waitOnMain { payments.productsHelper.availableProducts != null }
        PaymentsManager::class.java.getDeclaredField("ready").apply { isAccessible = true }.set(payments, true)
        return Triple(config, security, payments)
    }

    /** The store as this test answers it: connected and holding one paid purchase; nothing else is asked of it. */
    private class StoreHolding(private val purchase: Purchase) : BillingClient() {
        override fun queryPurchasesAsync(p0: QueryPurchasesParams, p1: PurchasesResponseListener) =
            p1.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), mutableListOf(purchase))
        override fun getConnectionState(): Int = TODO()
        override fun isFeatureSupported(p0: String): BillingResult = TODO()
        override fun launchBillingFlow(p0: Activity, p1: BillingFlowParams): BillingResult = TODO()
        override fun showAlternativeBillingOnlyInformationDialog(p0: Activity, p1: AlternativeBillingOnlyInformationDialogListener): BillingResult = TODO()
        override fun showExternalOfferInformationDialog(p0: Activity, p1: ExternalOfferInformationDialogListener): BillingResult = TODO()
        override fun showInAppMessages(p0: Activity, p1: InAppMessageParams, p2: InAppMessageResponseListener): BillingResult = TODO()
        override fun acknowledgePurchase(p0: AcknowledgePurchaseParams, p1: AcknowledgePurchaseResponseListener) { TODO() }
        override fun consumeAsync(p0: ConsumeParams, p1: ConsumeResponseListener) { TODO() }
        override fun createAlternativeBillingOnlyReportingDetailsAsync(p0: AlternativeBillingOnlyReportingDetailsListener) { TODO() }
        override fun createExternalOfferReportingDetailsAsync(p0: ExternalOfferReportingDetailsListener) { TODO() }
        override fun endConnection() { TODO() }
        override fun getBillingConfigAsync(p0: GetBillingConfigParams, p1: BillingConfigResponseListener) { TODO() }
        override fun isAlternativeBillingOnlyAvailableAsync(p0: AlternativeBillingOnlyAvailabilityListener) { TODO() }
        override fun isExternalOfferAvailableAsync(p0: ExternalOfferAvailabilityListener) { TODO() }
        override fun queryProductDetailsAsync(p0: QueryProductDetailsParams, p1: ProductDetailsResponseListener) { TODO() }
        override fun queryPurchaseHistoryAsync(p0: QueryPurchaseHistoryParams, p1: PurchaseHistoryResponseListener) { TODO() }
        override fun queryPurchaseHistoryAsync(p0: String, p1: PurchaseHistoryResponseListener) { TODO() }
        override fun queryPurchasesAsync(p0: String, p1: PurchasesResponseListener) { TODO() }
        override fun querySkuDetailsAsync(p0: SkuDetailsParams, p1: SkuDetailsResponseListener) { TODO() }
        override fun startConnection(p0: BillingClientStateListener) { TODO() }
        override fun isReady(): Boolean = TODO()
    }
}
