package com.app.parentapp.usecase

import com.app.parentapp.util.AppReaderPreferences
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.AppConfigRepository
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Deletes the stored app config and the short code it came with, so the next start asks for the short code again. */
class DeleteAppConfigUseCase(private val repository: AppConfigRepository) {
    operator fun invoke(): Flow<Resource<Unit>> = flow {
        repository.deleteAppConfig()
        AppReaderPreferences.putString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, "")
        emit(Resource.Success(Unit))
    }
}
