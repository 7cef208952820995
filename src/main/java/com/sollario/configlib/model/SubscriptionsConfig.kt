package com.sollario.configlib.model

/** Subscription settings: the login page, metered access and the paywall's images. */
data class SubscriptionsConfig(
    val loginpage: Loginpage? = null,
    val freetrial: FreeTrial? = null,
    val hero: Hero? = null
)
