/*
 * Keeps the app config in a local table and converts between entity and model through the mapper.
 * getAppConfig fetches the config and stores any non-null answer. It then returns whatever the
 * table holds, so callers still get the stored config when the fetch fails. It returns null only
 * when nothing is stored.
 */
package com.sollario.livesdk.repository

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.dao.AppConfigDao
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.network.volley.SollaRioApi

/**
 * A fetched config replaces the stored one (one row, keyed by its dbId); when the fetch fails the
 * stored config is returned.
 */
class AppConfigRepositoryImpl(
    private val appConfigDao: AppConfigDao,
    private val sollaRioApi: SollaRioApi,
    private val appConfigEntityMapper: AppConfigEntityMapper
) : AppConfigRepository {

    override suspend fun getAppConfig(shortcode: String, cacheBuster: Long?): AppConfigEntity? {
        val response = sollaRioApi.GetAppConfig(shortcode, cacheBuster)
        if (response != null) {
            appConfigDao.upsertAppConfig(appConfigEntityMapper.mapModelToEntity(response))
        }
        // Reads back the first stored row, which after a successful fetch holds the answer just
        // upserted.
        return appConfigDao.getAppConfig().firstOrNull()
    }

    override suspend fun refreshAppConfig(shortcode: String): AppConfigEntity? {
        // Passes the current time in seconds as the cache buster, so each refresh sends a new
        // value.
        return getAppConfig(shortcode, System.currentTimeMillis() / 1000L)
    }

    override suspend fun getAppConfigFromStore(): AppConfig? {
        return appConfigDao.getAppConfig().firstOrNull()?.let { appConfigEntityMapper.mapEntityToModel(it) }
    }

    override suspend fun deleteAppConfig() {
        appConfigDao.deleteConfig()
    }
}
