package com.sollario.livesdk.usecases

import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Fetches the web-view puzzles data (JSON list) of a puzzle app between two dates (yyyy-MM-dd)
 * from the puzzles API: Loading, then Success with the data or Error.
 */
class GetWebviewPuzzleDataUsecase(private val api: SollaRioApi) {
    operator fun invoke(guid: String, fromDate: String?, toDate: String?): Flow<Resource<String>> = flow {
        emit(Resource.Loading())
        val data = api.loadWebviewPuzzleData(guid, fromDate, toDate)
        if (!data.isNullOrEmpty()) {
            emit(Resource.Success(data))
        } else {
            emit(Resource.Error("No puzzles were returned"))
        }
    }
}
