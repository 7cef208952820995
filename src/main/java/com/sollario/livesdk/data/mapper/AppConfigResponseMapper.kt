package com.sollario.livesdk.data.mapper

import com.sollario.livesdk.appconfig.AppConfig

/**
 * Turns the config as the repository returns it into the model the app uses: the one stored row.
 */
class AppConfigResponseMapper {
    fun mapModelToEntity(model: AppConfig): AppConfig = model.copy(dbId = 1L)
}
