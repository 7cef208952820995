/*
 * Reads all stored receipts through the repository inside a flow that emits Loading, then reports
 * a null result or an exception as Error.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.entity.ReceiptEntity
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.ReceiptRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetReceiptsDBUseCase(
    private val receiptRepository: ReceiptRepository
) {
    operator fun invoke(): Flow<Resource<ReceiptEntity>> = flow {
        try {
            emit(Resource.Loading())
            val byGUID = receiptRepository.getAllReceipts()
            if (byGUID == null) {
                emit(Resource.Error("No episode was returned"))
            }
        }catch (e: Exception){
            // A thrown exception with no message falls back to the fixed text.
            emit(Resource.Error(e.message ?: "There was an error getting the podcast episodes"))
        }
    }
}
