package com.sollario.livesdk.usecases

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.repository.AppConfigRepository

/**
 * The app config stored by the last successful fetch, or null when none is stored.
 */
class GetAppConfigResponseUseCase(private val repository: AppConfigRepository) {
    suspend operator fun invoke(): AppConfig? = repository.getAppConfigFromStore()
}
