package com.app.parentapp.usecase

import com.sollario.configlib.model.Archive
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The archive (publication groups) of the stored app config; null data when no config is stored. */
class GetPublicationsUseCase(private val repository: AppConfigRepository) {
    operator fun invoke(): Flow<Resource<List<Archive>>> = flow {
        emit(Resource.Success(repository.getAppConfigFromStore()?.archive))
    }
}
