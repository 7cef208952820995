package com.app.parentapp.usecase

import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Deletes the stored app config, so the next start asks for the short code again. */
class DeleteAppConfigUseCase(private val repository: AppConfigRepository) {
    operator fun invoke(): Flow<Resource<Unit>> = flow {
        repository.deleteAppConfig()
        emit(Resource.Success(Unit))
    }
}
