/*
 * Builds subscription requests from the site ID, account ID and auth token held in shared Jalritra
 * state, and starts a connection task for each one through the components provider. Each request
 * method runs the same steps in order: register the caller's handler with resultHandlerInput,
 * build the typed params, ask the factory for a URL connection data source keyed by request type,
 * then start the task. The constructor must run first because it loads the stored token into
 * Jalritra. isSubscribedToSite sends nothing and reads only the cached user map.
 */
package com.jalritra.pelcrosdk

import android.content.Context
import com.jalritra.pelcrosdk.data.abstraction.RequestDataSourceFactory
import com.jalritra.pelcrosdk.data.abstraction.ResultHandler
import com.jalritra.pelcrosdk.data.abstraction.URLConnectionDataSource
import com.jalritra.pelcrosdk.data.models.CancelSubscriptionParams
import com.jalritra.pelcrosdk.data.models.CreateSubscriptionParams
import com.jalritra.pelcrosdk.data.models.ReactivateSubscriptionParams
import com.jalritra.pelcrosdk.data.models.SubscriptionParamsType
import com.jalritra.pelcrosdk.data.models.SubscriptionRequestType
import com.jalritra.pelcrosdk.dependencyinjection.ManagerComponentsProvider
import com.jalritra.pelcrosdk.dependencyinjection.RequestSendingComponentsProvider

/**
 * Sends create, cancel and reactivate requests for the site and account held in Jalritra. Each
 * result goes to the handler passed with that call.
 */
class JalritraSubscriptionManager {
    private val componentsProvider: RequestSendingComponentsProvider
    private val requestDataSource: RequestDataSourceFactory<SubscriptionRequestType, SubscriptionParamsType>

    /**
     * Builds the default ManagerComponentsProvider from the context and delegates to the
     * constructor below.
     */
    constructor(context: Context) : this(ManagerComponentsProvider(context), context)

    /**
     * Accepts any RequestSendingComponentsProvider, so storage, factory and task launching come
     * from the provider rather than being built here; the subscription factory is cached once for
     * all later calls.
     */
    constructor(componentsProvider: RequestSendingComponentsProvider, context: Context) {
        this.componentsProvider = componentsProvider
        requestDataSource = componentsProvider.subscriptionRequestDataSourceFactory
        // Loads the stored token into shared Jalritra state, which every params builder below reads.
        Jalritra.authToken = componentsProvider.requestDataStorage.authToken
    }

    fun createWithStripe(planID: Long, couponCode: String, stripeToken: String,
                         handler: ResultHandler) {
        // The handler is registered before the task starts, so it is in place when that request's
        // result arrives.
        componentsProvider.resultHandlerInput.set(handler)
        // Site, token and account are read from Jalritra at call time, so values changed after
        // construction are the ones sent.
        val params = createSubscriptionParamsWith(Jalritra.siteID, stripeToken,
                Jalritra.authToken,
                planID, couponCode,
                Jalritra.accountID)
        // The request type and the matching SubscriptionParamsType variant are passed together,
        // and the factory builds the data source from both.
        val dataSource: URLConnectionDataSource = requestDataSource.requestDataSourceFor(
                SubscriptionRequestType.CREATE_SUBSCRIPTION,
                SubscriptionParamsType.CreateSubscription(params))
        componentsProvider.startNewConnectionTaskWith(dataSource)
    }

    /**
     * Same sequence as createWithStripe, with the subscription ID in place of plan, coupon and
     * Stripe token.
     */
    fun cancelWith(subscriptionID: Long, handler: ResultHandler) {
        componentsProvider.resultHandlerInput.set(handler)
        val params = cancelSubscriptionParamsWith(Jalritra.siteID,
                subscriptionID,
                Jalritra.accountID,
                Jalritra.authToken)
        val dataSource: URLConnectionDataSource = requestDataSource.requestDataSourceFor(
                SubscriptionRequestType.CANCEL_SUBSCRIPTION,
                SubscriptionParamsType.CancelSubscription(params))
        componentsProvider.startNewConnectionTaskWith(dataSource)
    }

    /**
     * Mirrors cancelWith, differing only in request type and params variant.
     */
    fun reactivateWith(subscriptionID: Long, handler: ResultHandler) {
        componentsProvider.resultHandlerInput.set(handler)
        val params = reactivateSubscriptionParamsWith(Jalritra.siteID,
                subscriptionID,
                Jalritra.accountID,
                Jalritra.authToken)
        val dataSource: URLConnectionDataSource = requestDataSource.requestDataSourceFor(
                SubscriptionRequestType.REACTIVATE_SUBSCRIPTION,
                SubscriptionParamsType.ReactivateSubscription(params))
        componentsProvider.startNewConnectionTaskWith(dataSource)
    }

    /**
     * Returns null when siteID is empty or no user is cached. It returns true when any
     * subscription's plan product lists a site whose id matches siteID, and false otherwise.
     */
    val isSubscribedToSite: Boolean?
        get() {
            val user = Jalritra.user
            if (Jalritra.siteID.length > 0 && user != null) {
                try {
                    var subscriptions = user["subscriptions"] as ArrayList<*>
                    for (subscription in subscriptions) {
                        var plan = (subscription as HashMap<*, *>)["plan"] as HashMap<*, *>
                        var product = plan["product"] as HashMap<*, *>
                        var sites = product["sites"] as ArrayList<*>

                        for (site in sites) {
                            // The id is compared through toString, so an Int id 42 matches siteID
                            // "42".
                            if (Jalritra.siteID == (site as HashMap<*, *>)["id"].toString()) {
                                return true
                            }
                        }
                    }

                    return false
                } catch (e: java.lang.Exception) {
                    return false
                }
            }

            return null
        }

    /**
     * Reorders the arguments into the CreateSubscriptionParams order: site, account, Stripe token,
     * auth token, plan, coupon.
     */
    private fun createSubscriptionParamsWith(siteID: String, stripeToken: String,
                                             authToken: String,
                                             planID: Long, couponCode: String, accountID: String): CreateSubscriptionParams {
        return CreateSubscriptionParams(siteID, accountID, stripeToken,
                authToken, planID, couponCode)
    }

    /**
     * Puts accountID before subscriptionID to match the CancelSubscriptionParams constructor; the
     * reactivate helper below uses the same order.
     */
    private fun cancelSubscriptionParamsWith(siteID: String, subscriptionID: Long,
                                             accountID: String,
                                             authToken: String): CancelSubscriptionParams {
        return CancelSubscriptionParams(siteID, accountID, subscriptionID,
                authToken)
    }

    private fun reactivateSubscriptionParamsWith(siteID: String, subscriptionID: Long,
                                                 accountID: String,
                                                 authToken: String): ReactivateSubscriptionParams {
        return ReactivateSubscriptionParams(siteID, accountID, subscriptionID, authToken)
    }
}
