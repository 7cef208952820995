/*
 * Loads stored download entities through the repository as a cold Flow. Each collection emits
 * Loading first and then exactly one outcome: Success for a non-empty list, otherwise Error.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.DownloadsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetDownloadsUseCase(private val downloadsRepository: DownloadsRepository) {

    operator fun invoke(): Flow<Resource<List<DownloadEntity>>> = flow {
        try {
            emit(Resource.Loading())
            val downloads = downloadsRepository.FetchDownlads()
            // An empty list is reported as Error, so collectors never see Success with no items.
            if (downloads.isNotEmpty()){
                emit(Resource.Success(downloads))
            }
            else{
                emit(Resource.Error("No podcasts found"))
            }
        }catch (e: Exception) {
            // Exceptions without a message fall back to the fixed text.
            emit(Resource.Error(e.message ?: "There was an error retrieving podcasts"))
        }
    }
}
