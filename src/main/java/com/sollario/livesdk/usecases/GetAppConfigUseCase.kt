package com.sollario.livesdk.usecases

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.mapper.AppConfigResponseMapper
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepository
import kotlinx.coroutines.flow.Flow

/**
 * Gets the app config for a short code from the config server (stored by the repository), or
 * fetches it again on refresh. The flow itself is [getAppConfigFlow].
 */
class GetAppConfigUseCase(
    val repository: AppConfigRepository,
    val responseMapper: AppConfigResponseMapper
) {
    operator fun invoke(shortcode: String, sinceDate: Long?, isRefresh: Boolean = false): Flow<Resource<AppConfig>> =
        getAppConfigFlow(isRefresh, shortcode, sinceDate)
}
