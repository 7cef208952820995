package com.sollario.livesdk.repository

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.entity.AppConfigEntity

/** The app config: fetched by short code and kept in the appConfig table. */
interface AppConfigRepository {
    suspend fun getAppConfig(shortcode: String, cacheBuster: Long?): AppConfigEntity?
    suspend fun refreshAppConfig(shortcode: String): AppConfigEntity?
    suspend fun getAppConfigFromStore(): AppConfig?
    suspend fun deleteAppConfig()
}
