package com.app.parentapp.usecase

import com.sollario.livesdk.data.dao.AppConfigDao
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The app config stored by the last fetch, as it is kept in the database; null data when none is stored. */
class GetKnownAppConfigUseCase(private val appConfigDao: AppConfigDao) {
    operator fun invoke(): Flow<Resource<AppConfigEntity>> = flow {
        emit(Resource.Success(appConfigDao.getAppConfig().firstOrNull()))
    }
}
