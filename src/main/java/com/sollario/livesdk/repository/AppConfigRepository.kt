package com.sollario.livesdk.repository

import com.sollario.livesdk.appconfig.AppConfig

/**
 * The app config: fetched for a short code and stored, fetched again on refresh, or read from the
 * store.
 */
interface AppConfigRepository {
    suspend fun getAppConfig(shortcode: String, cb: Long?): AppConfig?

    suspend fun refreshAppConfig(shortcode: String): AppConfig?

    suspend fun getAppConfigFromStore(): AppConfig?
}
