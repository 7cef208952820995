package com.sollario.configlib.model

/**
 * The app config as the SDK uses it, mapped from the app's own config.
 */
class ConfigModel(
    app: App? = null,
    val archive: List<Archive>? = null,
    val toolbar: Toolbar? = null,
    subscriptions: SubscriptionsConfig? = null,
    val styling: Styling? = null
) {
    @get:JvmName("appValue")
    val app: App? = app

    val subscriptionsConfig: SubscriptionsConfig? = subscriptions

    fun getApp(): App? = app
}
