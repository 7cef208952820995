/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. The params of the subscription requests and their kinds.
 */
package com.jalritra.pelcrosdk.data.models

data class CreateSubscriptionParams(val siteID: String, val accountID: String, val stripeToken: String, val authToken: String, val planID: Long, val couponCode: String)

data class CancelSubscriptionParams(val siteID: String, val accountID: String, val subscriptionID: Long, val authToken: String)

data class ReactivateSubscriptionParams(val siteID: String, val accountID: String, val subscriptionID: Long, val authToken: String)

enum class SubscriptionRequestType { CREATE_SUBSCRIPTION, CANCEL_SUBSCRIPTION, REACTIVATE_SUBSCRIPTION }

sealed class SubscriptionParamsType {
    class CreateSubscription(val params: CreateSubscriptionParams) : SubscriptionParamsType()
    class CancelSubscription(val params: CancelSubscriptionParams) : SubscriptionParamsType()
    class ReactivateSubscription(val params: ReactivateSubscriptionParams) : SubscriptionParamsType()
}
