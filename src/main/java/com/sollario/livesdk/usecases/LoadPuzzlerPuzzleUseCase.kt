package com.sollario.livesdk.usecases

import android.content.Context
import android.util.Base64
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Downloads a puzzler puzzle's zip and gives it as a data URL, which the puzzle viewer page,
 * loaded from about:blank, can read: Loading, then Success with the URL or Error.
 */
class LoadPuzzlerPuzzleUseCase(private val api: SollaRioApi) {
    operator fun invoke(url: String, context: Context): Flow<Resource<String?>> = flow {
        emit(Resource.Loading())
        val bytes = api.loadByteArrayFromUrl(url)
        if (bytes == null || bytes.isEmpty()) {
            emit(Resource.Error("The puzzle could not be loaded"))
        } else {
            emit(Resource.Success("data:application/zip;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)))
        }
    }
}
