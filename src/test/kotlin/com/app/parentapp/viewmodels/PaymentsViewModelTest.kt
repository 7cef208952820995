package com.app.parentapp.viewmodels

import androidx.fragment.app.FragmentActivity
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.payments.PaymentsManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.reader_sdk.waitOnMain
import kotlinx.coroutines.flow.last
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
        val config = LoginTesting.start()
        awaitWithMainLooper { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() } // as the code screen stores it
        val security = LoginTesting.startAppSdk(config)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = PaymentsViewModel(SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase).apply { appConfig = config }
        val payments = security.paymentsManager as PaymentsManager
        waitOnMain { payments.productsHelper.availableProducts != null }
        // The store as this test answers it: connected and selling the configured product
        PaymentsManager::class.java.getDeclaredField("ready").apply { isAccessible = true }.set(payments, true)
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
}
