package com.sollario.livesdk.payments

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.sollario.subscriptionsdk.PS_Misc
import com.sollario.utilities.Listeners

/** The store's side of access: products, purchases, and what they open. */
interface IPaymentsManager {

    val productsHelper: ProductsHelper?

    fun init(context: Context, listener: Listeners.CompleteFailedListener)

    fun initSubscriptionManager(context: Context)

    fun restorePurchases(activity: FragmentActivity, listener: Listeners.CompleteFailedListener)

    fun hasSubscription(accessType: String): Boolean

    fun hasEditionAccess(editionGuid: String?): Boolean

    fun hasPublicationAccess(publicationGuid: String?): Boolean

    fun getProducts(productIds: ArrayList<String>, listener: IProductsListener)

    fun purchaseItem(activity: Activity?, sku: String?, listener: PS_Misc.PurchaseListener)

    /** The store's JSON of the purchase with this order id, null when there is none. */
    fun getOriginalJson(orderId: String): String?
}
