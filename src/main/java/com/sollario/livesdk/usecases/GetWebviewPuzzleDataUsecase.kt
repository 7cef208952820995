package com.sollario.livesdk.usecases

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Fetches the web-view puzzles of a puzzle app between two dates (yyyy-MM-dd) from the puzzles
 * API: Loading, then Success with a non-empty list or Error.
 */
class GetWebviewPuzzleDataUsecase(private val api: SollaRioApi) {
    operator fun invoke(guid: String, fromDate: String?, toDate: String?): Flow<Resource<List<PuzzleDetails>>> = flow {
        emit(Resource.Loading())
        val json = api.loadWebviewPuzzleData(guid, fromDate, toDate)
        val puzzles: List<PuzzleDetails>? = try {
            json?.let { Gson().fromJson(it, object : TypeToken<List<PuzzleDetails>>() {}.type) }
        } catch (e: Exception) {
            null
        }
        if (!puzzles.isNullOrEmpty()) {
            emit(Resource.Success(puzzles))
        } else {
            emit(Resource.Error("No puzzles were returned"))
        }
    }
}
