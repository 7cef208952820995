package com.sollario.livesdk.data.model

import com.google.gson.annotations.SerializedName

/**
 * A Jalritra account answer as the login system reads it: the status and the account with its
 * subscriptions (current and expired), each subscription's plan naming its entitlements.
 */
data class JalritraUserAccountResult(
    val status: String? = null,
    val data: JalritraUserAccount? = null
)

data class JalritraUserAccount(
    val id: Int? = null,
    val email: String? = null,
    @SerializedName("subscription") val subscriptions: List<JalritraSubscription>? = null,
    @SerializedName("expired_subscriptions") val expiredSubscriptions: List<JalritraSubscription>? = null
)

data class JalritraSubscription(
    val id: Long? = null,
    val status: String? = null,
    val plan: JalritraPlan? = null
)

data class JalritraPlan(
    val id: Long? = null,
    val entitlements: List<String>? = null
)

/** The entitlements of the account's current subscriptions' plans, each once. */
fun getUserEntitlements(result: JalritraUserAccountResult): List<String> =
    result.data?.subscriptions.orEmpty().flatMap { it.plan?.entitlements.orEmpty() }.distinct()
