package com.app.parentapp.usecase

import com.sollario.livesdk.appconfig.ItemgroupsItem
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The settings tabs (item groups) of the stored app config; none when no config is stored. */
class GetAppSettingsFromConfigUsecase(private val repository: AppConfigRepository) {
    operator fun invoke(): Flow<Resource<List<ItemgroupsItem?>>> = flow {
        emit(Resource.Success(repository.getAppConfigFromStore()?.settings?.itemgroups.orEmpty()))
    }
}
