/*
 * Sells and checks subscriptions through Google Play Billing. `init` loads the config's Android
 * product ids on an IO coroutine and, separately, connects the billing client; once connected it
 * loads owned subscriptions into `purchases`. `getProducts` fills the `productDetails` cache that
 * `purchaseItem` needs, so products must be fetched before one can be bought. The store's answer
 * arrives in `onPurchasesUpdated`, which records the purchases and reports them to the listener
 * that `purchaseItem` stored. Access checks read only the in-memory `purchases` map.
 */
package com.app.parentapp.payments

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.jalritra.pelcrosdk.JalritraSubscriptionManager
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.payments.IPaymentsManager
import com.sollario.livesdk.payments.IProductsListener
import com.sollario.livesdk.payments.ProductEndpointResponse
import com.sollario.livesdk.payments.ProductsHelper
import com.sollario.livesdk.payments.SKUHolder
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.subscriptionsdk.PS_Misc
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt
import com.sollario.utilities.Listeners
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The app's payments over Google Play Billing: the products on sale (the config's Android
 * products), purchases and what they open. Where the Play Store is missing the client never
 * connects, so nothing is sold, restored or owned.
 */
class PaymentsManager(private val readerManager: IReaderManager?) : IPaymentsManager, PurchasesUpdatedListener {

    override val productsHelper = ProductsHelper()

    private var billingClient: BillingClient? = null
    private var ready = false
    /**
     * Keyed by `orderId`, or by `purchaseToken` when the store gives no order id, so seeing the
     * same purchase again overwrites its entry instead of adding another.
     */
    private val purchases = HashMap<String, Purchase>()
    /**
     * Filled only by `getProducts`, keyed by product id, and read by `purchaseItem`.
     */
    private val productDetails = HashMap<String, ProductDetails>()
    private var purchaseListener: PS_Misc.PurchaseListener? = null
    private var subscriptionManager: JalritraSubscriptionManager? = null

    override fun init(context: Context, listener: Listeners.CompleteFailedListener) {
        CoroutineScope(Dispatchers.IO).launch {
            // Null entries and entries without an identifier are dropped, and a missing config
            // gives an empty list. Until this coroutine finishes, `availableProducts` stays unset
            // and `hasSubscription` answers false.
            val products = SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase()?.app?.subscriptionProducts?.get("androidProducts")
            productsHelper.availableProducts = ProductEndpointResponse(ArrayList(products.orEmpty().mapNotNull { it?.productIdentifier }))
        }
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // `ready` gates every later store call; a failed setup reports `failed` to the
                // caller of `init` and never queries purchases.
                ready = result.responseCode == BillingClient.BillingResponseCode.OK
                if (ready) queryPurchases(listener) else listener.failed()
            }

            override fun onBillingServiceDisconnected() {
                // After a disconnect, `getProducts`, `restorePurchases` and `purchaseItem` fail at
                // once instead of calling the store.
                ready = false
            }
        })
    }

    override fun initSubscriptionManager(context: Context) {
        subscriptionManager = JalritraSubscriptionManager(context)
    }

    override fun restorePurchases(activity: FragmentActivity, listener: Listeners.CompleteFailedListener) {
        if (ready) queryPurchases(listener) else listener.failed()
    }

    private fun queryPurchases(listener: Listeners.CompleteFailedListener) {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // Only subscription purchases are asked for. Results are added to `purchases` and none are
        // removed, so a restore never drops a purchase recorded earlier.
        billingClient?.queryPurchasesAsync(params) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                list.forEach { record(it) }
                listener.complete()
            } else listener.failed()
        }
    }

    private fun record(purchase: Purchase) {
        // Only completed purchases are kept; pending ones are left out, so they grant no access.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) purchases[purchase.orderId ?: purchase.purchaseToken] = purchase
    }

    /**
     * One purchase can hold several products, so every product of every purchase is searched; a
     * null id never matches.
     */
    private fun owns(productId: String?): Boolean = productId != null && purchases.values.any { productId in it.products }

    /** A subscription is a purchase of one of the reader products on sale. */
    override fun hasSubscription(accessType: String): Boolean =
        productsHelper.availableProducts?.reader.orEmpty().any { owns(it) }

    override fun hasEditionAccess(editionGuid: String?): Boolean = owns(editionGuid)

    override fun hasPublicationAccess(publicationGuid: String?): Boolean = owns(publicationGuid)

    override fun getProducts(productIds: ArrayList<String>, listener: IProductsListener) {
        if (!ready) {
            listener.failed(ContentException(ContentException.Reason.CONNECTION_ERROR, javaClass.simpleName))
            return
        }
        // Every requested id is queried as a subscription product.
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.SUBS).build()
        }
        // The store answers on its own thread; the listener (the paywall's list) takes the answer on the main one.
        billingClient?.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, list -> Handler(Looper.getMainLooper()).post {
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                listener.failed(ContentException(ContentException.Reason.CONNECTION_ERROR, javaClass.simpleName))
                return@post
            }
            listener.obtainedProducts(list.map { details ->
                productDetails[details.productId] = details
                // Only the first offer is priced. With two phases, say a free trial and then 4.99
                // a month, the price is the last phase's 4.99 and the intro price is the first
                // phase's. With a single phase the intro price is null.
                val phases = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList.orEmpty()
                SKUHolder(details.productId, details.description, phases.lastOrNull()?.formattedPrice,
                    phases.takeIf { it.size > 1 }?.first()?.formattedPrice)
            })
        } }
    }

    override fun purchaseItem(activity: Activity?, sku: String?, listener: PS_Misc.PurchaseListener) {
        // A sku that `getProducts` has not returned has no cached details, and the purchase fails
        // at once.
        val details = productDetails[sku]
        val offerToken = details?.subscriptionOfferDetails?.firstOrNull()?.offerToken
        if (!ready || activity == null || details == null || offerToken == null) {
            listener.onPurchaseFail()
            return
        }
        // Held until the store answers in `onPurchasesUpdated`; a second purchase started before
        // then replaces it.
        purchaseListener = listener
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details).setOfferToken(offerToken).build()
        billingClient?.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build())
    }

    /** The store's answer to a purchase. */
    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        val listener = purchaseListener
        // The listener is cleared before answering, so each stored listener hears at most one
        // result; a later update with no listener still records its purchases.
        purchaseListener = null
        if (result.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            // Purchases are recorded before success is reported, so access checks made from the
            // success callback already see them. Each purchase in the list raises its own success
            // call.
            list.forEach { record(it) }
            list.forEach { listener?.onPurchaseSuccess(PS_PurchaseReceipt(it.orderId)) }
        } else listener?.onPurchaseFail()
    }

    /**
     * A purchase stored under its token because it had no order id can't be found by `orderId`
     * here.
     */
    override fun getOriginalJson(orderId: String): String? = purchases[orderId]?.originalJson
}
