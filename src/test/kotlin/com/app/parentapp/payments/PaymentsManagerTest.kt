/*
 * Runs PaymentsManager under Robolectric, where the Play Billing client has no store to connect
 * to. setUp starts a local content server, points the SDK's content hosts at it through a system
 * property and fetches the demo app config. It then initialises the manager and waits until the
 * init callback has fired and the product list is set; tearDown clears the property and stops the
 * server. One test checks that every store-backed call reports failure. The other feeds purchase
 * updates straight into onPurchasesUpdated, as the billing client would.
 */
package com.app.parentapp.payments

import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.payments.IProductsListener
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.waitOnMain
import com.sollario.stubs.ContentServer
import com.sollario.subscriptionsdk.PS_Misc
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt
import com.sollario.utilities.Listeners
import kotlinx.coroutines.flow.last
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Payments over Play Billing with the demo config stored: there is no Play Store here, so the
 * client never connects and nothing is sold or owned; only an answer this test hands in as the
 * store's opens what it bought.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentsManagerTest {
    private lateinit var server: ContentServer
    private lateinit var manager: PaymentsManager
    /**
     * Stays null until the init callback fires, then becomes true for complete or false for
     * failed. setUp waits for it to become non-null.
     */
    private var initialised: Boolean? = null

    @Before
    fun setUp() {
        server = ContentServer.start(0)
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        // Runs the main looper until the demo config's flow completes, so the config is stored
        // before the manager is built.
        awaitWithMainLooper { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() }
        manager = PaymentsManager(null)
        manager.init(ApplicationProvider.getApplicationContext(), object : Listeners.CompleteFailedListener {
            override fun complete() { initialised = true }
            override fun failed() { initialised = false }
        })
        // Waits for both the callback and the product list, because the first test asserts on both
        // straight away.
        waitOnMain { initialised != null && manager.productsHelper.availableProducts != null }
    }

    @After
    fun tearDown() {
        System.clearProperty(ContentHosts.PROPERTY)
        server.stop()
    }

    @Test
    fun withNoPlayStoreTheConfiguredProductCannotBeBoughtOrRestored() {
        // Init reports failure, but the product IDs are still present from the stored config.
        assertEquals(false, initialised)
        assertEquals(listOf("riverside.reader.monthly"), manager.productsHelper.availableProducts?.reader)
        var listed: Boolean? = null
        manager.getProducts(arrayListOf("riverside.reader.monthly"), object : IProductsListener {
            override fun obtainedProducts(products: Collection<SKUHolder?>?) { listed = true }
            override fun failed(exception: ContentException?) { listed = false }
        })
        // The listener has already been called with failure by the time getProducts returns, since
        // nothing is pumped between the call and the assertion.
        assertEquals(false, listed)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var bought: Boolean? = null
        manager.purchaseItem(activity, "riverside.reader.monthly", object : PS_Misc.PurchaseListener {
            override fun onPurchaseSuccess(receipt: PS_PurchaseReceipt?) { bought = true }
            override fun onPurchaseFail() { bought = false }
        })
        var restored: Boolean? = null
        manager.restorePurchases(activity, object : Listeners.CompleteFailedListener {
            override fun complete() { restored = true }
            override fun failed() { restored = false }
        })
        // Purchase and restore have both reported failure with no waiting in between.
        assertEquals(false, bought)
        assertEquals(false, restored)
        assertFalse(manager.hasSubscription("App"))
    }

    @Test
    fun aPurchaseTheStoreReportsOpensWhatItBoughtAndNothingElse() {
        val subscription = purchase("GPA.1", "riverside.reader.monthly")
        val edition = purchase("GPA.2", "edition-0001")
        // A cancelled update with no purchase list grants nothing.
        manager.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        assertFalse(manager.hasSubscription("Reader"))

        // Purchase parses the JSON built by purchase(). An OK update for an edition product opens
        // only that edition, neither the Reader subscription nor any other edition.
        manager.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(Purchase(edition, "signature")))
        assertFalse(manager.hasSubscription("Reader"))
        assertTrue(manager.hasEditionAccess("edition-0001"))
        assertFalse(manager.hasEditionAccess("edition-0002"))

        // The subscription product opens Reader. getOriginalJson returns the exact JSON stored
        // under its order ID, and an order ID never reported gives null.
        manager.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(Purchase(subscription, "signature")))
        assertTrue(manager.hasSubscription("Reader"))
        assertEquals(subscription, manager.getOriginalJson("GPA.1"))
        assertNull(manager.getOriginalJson("GPA.3"))
    }

    /**
     * Builds a BillingResult that carries only a response code.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /**
     * Builds purchase JSON from an order ID and a product ID, with the token derived from the
     * order ID ("GPA.1" gives "token-GPA.1"). All the other fields are fixed.
     */
    private fun purchase(orderId: String, product: String) =
        """{"orderId":"$orderId","packageName":"com.app.parentapp","productId":"$product","purchaseTime":1,""" +
            """"purchaseState":0,"purchaseToken":"token-$orderId","quantity":1,"autoRenewing":true,"acknowledged":false}"""
}
