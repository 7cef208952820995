package com.sollario.livesdk.usecases

import com.google.gson.Gson
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.network.volley.searchpages.Edition
import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Searches the pages of the replica editions for a term, within a date range when one is given:
 * Success with the matching pages (possibly none) or Error.
 */
class PerformSearchPagesUseCase(private val api: SollaRioApi) {
    operator fun invoke(
        editionId: String,
        searchTerm: String,
        startDate: String?,
        endDate: String?
    ): Flow<Resource<List<Edition>>> = flow {
        val result = try {
            val response = api.getSearchPages(searchTerm, startDate, endDate, editionId)
            val pages = response.getAsJsonArray("editions")
                ?.map { Gson().fromJson(it, Edition::class.java) }
                ?: emptyList()
            Resource.Success(pages)
        } catch (e: Exception) {
            Resource.Error(e.message ?: "There was an error searching the pages")
        }
        emit(result)
    }
}
