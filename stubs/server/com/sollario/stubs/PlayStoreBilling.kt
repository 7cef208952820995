/*
 * Stands in for the Play Store app's billing service, which can't be had here: the service that Play Billing's
 * BillingClient finds and binds (action com.android.vending.billing.InAppBillingService.BIND in package
 * com.android.vending) and asks over its binder (interface com.android.vending.billing.IInAppBillingService).
 * It answers what the app's billing code asks: billing supported, the details of the asked products from the
 * stand-in data stubs/content/playstore/products.json, no purchase owned, and every purchase not paid. [install]
 * registers it with Robolectric's package manager and binder for the test host and the start command; only a
 * test may answer a purchase as paid, by overriding [owned] in its own code.
 */
package com.sollario.stubs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import org.json.JSONArray
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

open class PlayStoreBilling : Binder() {

    /** What this store's user owns of a product type: each purchase's data (JSON) with its signature. None here. */
    open fun owned(type: String?): List<Pair<String, String>> = emptyList()

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code !in listOf(IS_BILLING_SUPPORTED, GET_BUY_INTENT_EXTRA_PARAMS, GET_PURCHASES_EXTRA_PARAMS, GET_SKU_DETAILS_EXTRA_PARAMS)) {
            return super.onTransact(code, data, reply, flags)
        }
        data.enforceInterface(DESCRIPTOR)
        data.readInt() // API version
        data.readString() // package name
        val type = data.readString()
        reply!!.writeNoException()
        if (code == IS_BILLING_SUPPORTED) {
            reply.writeInt(OK)
            return true
        }
        val answer = Bundle()
        when (code) {
            // Nothing is paid: the purchase ends as the store ends one it could not charge.
            GET_BUY_INTENT_EXTRA_PARAMS -> answer.putInt(RESPONSE_CODE, BILLING_UNAVAILABLE)
            GET_PURCHASES_EXTRA_PARAMS -> {
                val purchases = owned(type)
                answer.putInt(RESPONSE_CODE, OK)
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(purchases.map { "" }))
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(purchases.map { it.first }))
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(purchases.map { it.second }))
            }
            GET_SKU_DETAILS_EXTRA_PARAMS -> {
                val asked = readBundle(data)?.getStringArrayList("ITEM_ID_LIST").orEmpty()
                val products = JSONArray(String(java.nio.file.Files.readAllBytes(ContentServer.findContent().resolve("playstore/products.json"))))
                val details = (0 until products.length()).map { products.getJSONObject(it) }
                    .filter { it.getString("productId") in asked && it.getString("type") == type }
                answer.putInt(RESPONSE_CODE, OK)
                answer.putStringArrayList("DETAILS_LIST", ArrayList(details.map { it.toString() }))
            }
        }
        reply.writeInt(1)
        answer.writeToParcel(reply, 0)
        return true
    }

    private fun readBundle(data: Parcel): Bundle? = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else null

    companion object {
        const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
        const val BIND = "com.android.vending.billing.InAppBillingService.BIND"
        const val PACKAGE = "com.android.vending"
        // The interface's transactions the billing client sends
        const val IS_BILLING_SUPPORTED = 1
        const val GET_BUY_INTENT_EXTRA_PARAMS = 8
        const val GET_PURCHASES_EXTRA_PARAMS = 11
        const val GET_SKU_DETAILS_EXTRA_PARAMS = 901
        const val RESPONSE_CODE = "RESPONSE_CODE"
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3

        /** Puts [store] on the device as the Play Store app: found by the billing service's action and bound by it. */
        fun install(store: PlayStoreBilling = PlayStoreBilling()) {
            val app = RuntimeEnvironment.getApplication()
            val name = ComponentName(PACKAGE, "$PACKAGE.billing.InAppBillingService")
            shadowOf(app.packageManager).addServiceIfNotPresent(name)
            shadowOf(app.packageManager).addIntentFilterForService(name, IntentFilter(BIND))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(BIND).setPackage(PACKAGE).setComponent(name), name, store)
        }
    }
}
