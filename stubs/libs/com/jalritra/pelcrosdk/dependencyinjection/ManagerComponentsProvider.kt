/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. Sends each request on a background thread and gives its
 * answer (or a failed connection as status "error") to the handler on the main thread.
 */
package com.jalritra.pelcrosdk.dependencyinjection

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jalritra.pelcrosdk.data.abstraction.RequestDataSourceFactory
import com.jalritra.pelcrosdk.data.abstraction.ResultHandler
import com.jalritra.pelcrosdk.data.abstraction.URLConnectionDataSource
import com.jalritra.pelcrosdk.data.models.JalritraResult
import com.jalritra.pelcrosdk.data.models.SubscriptionParamsType
import com.jalritra.pelcrosdk.data.models.SubscriptionRequestType
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONObject

class ManagerComponentsProvider(context: Context) : RequestSendingComponentsProvider {

    override val requestDataStorage = RequestDataStorage(context)
    override val resultHandlerInput = AtomicReference<ResultHandler>()

    override val subscriptionRequestDataSourceFactory = object : RequestDataSourceFactory<SubscriptionRequestType, SubscriptionParamsType> {
        override fun requestDataSourceFor(type: SubscriptionRequestType, params: SubscriptionParamsType): URLConnectionDataSource =
            when (params) {
                is SubscriptionParamsType.CreateSubscription -> with(params.params) {
                    URLConnectionDataSource("POST", "subscription", mapOf("site_id" to siteID, "account_id" to accountID, "auth_token" to authToken,
                        "plan_id" to planID, "coupon_code" to couponCode, "payment_gateway" to "stripe", "gateway_token" to stripeToken))
                }
                is SubscriptionParamsType.CancelSubscription -> with(params.params) {
                    URLConnectionDataSource("POST", "subscription/$subscriptionID/cancel", mapOf("site_id" to siteID, "account_id" to accountID, "auth_token" to authToken))
                }
                is SubscriptionParamsType.ReactivateSubscription -> with(params.params) {
                    URLConnectionDataSource("POST", "subscription/$subscriptionID/reactivate", mapOf("site_id" to siteID, "account_id" to accountID, "auth_token" to authToken))
                }
            }
    }

    override fun startNewConnectionTaskWith(dataSource: URLConnectionDataSource) {
        val handler = resultHandlerInput.get()
        Thread {
            val result = try {
                val (_, text) = dataSource.load()
                JalritraResult(toValue(JSONObject(text)) as HashMap<String, Any?>)
            } catch (e: Exception) {
                JalritraResult(hashMapOf("status" to "error", "message" to e.toString()))
            }
            Handler(Looper.getMainLooper()).post { handler?.onResult(result) }
        }.start()
    }

    /** JSON objects as HashMaps, arrays as ArrayLists. */
    private fun toValue(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap<String, Any?>().apply { value.keys().forEach { put(it, toValue(value.get(it))) } }
        is JSONArray -> ArrayList<Any?>().apply { for (i in 0 until value.length()) add(toValue(value.get(i))) }
        JSONObject.NULL -> null
        else -> value
    }
}
