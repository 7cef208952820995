package com.sollario.livesdk.usecases

import android.content.Context
import android.net.Uri
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Downloads a puzzler puzzle's zip into the app's cache and gives its file URL, which the puzzle
 * viewer page loads: Loading, then Success with the URL or Error.
 */
class LoadPuzzlerPuzzleUseCase(private val api: SollaRioApi) {
    operator fun invoke(url: String, context: Context): Flow<Resource<String?>> = flow {
        emit(Resource.Loading())
        val bytes = api.loadByteArrayFromUrl(url)
        if (bytes == null || bytes.isEmpty()) {
            emit(Resource.Error("The puzzle could not be loaded"))
        } else {
            val name = Uri.parse(url).lastPathSegment ?: "puzzle.zip"
            val file = File(File(context.cacheDir, "puzzler").apply { mkdirs() }, name)
            file.writeBytes(bytes)
            emit(Resource.Success(Uri.fromFile(file).toString()))
        }
    }
}
