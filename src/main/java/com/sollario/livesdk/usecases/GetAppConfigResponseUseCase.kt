package com.sollario.livesdk.usecases

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.repository.AppConfigRepository

/** The stored app config, or null when none is stored. */
class GetAppConfigResponseUseCase(private val appConfigRepository: AppConfigRepository) {
    suspend operator fun invoke(): AppConfig? = appConfigRepository.getAppConfigFromStore()
}
