package com.sollario.livesdk.data.mapper

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.util.EntityMapper

/** The repository's stored config row, as the config use case returns it (AppConfig). */
class AppConfigResponseMapper : EntityMapper<AppConfig, AppConfigEntity> {

    private val appConfigEntityMapper = AppConfigEntityMapper()

    override fun mapEntityToModel(model: AppConfig): AppConfigEntity =
        appConfigEntityMapper.mapModelToEntity(model)

    override fun mapModelToEntity(model: AppConfigEntity): AppConfig =
        appConfigEntityMapper.mapEntityToModel(model)
}
