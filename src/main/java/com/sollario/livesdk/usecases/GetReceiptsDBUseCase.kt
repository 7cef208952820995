/*
 * Reads all stored receipts through the repository inside a flow that emits Loading, then Success
 * with the receipts, or Error when there are none or on an exception.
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
    operator fun invoke(): Flow<Resource<List<ReceiptEntity>>> = flow {
        try {
            emit(Resource.Loading())
            val byGUID = receiptRepository.getAllReceipts()
            if (byGUID.isEmpty()) {
                emit(Resource.Error("No receipt was returned"))
            } else {
                emit(Resource.Success(byGUID))
            }
        }catch (e: Exception){
            // A thrown exception with no message falls back to the fixed text.
            emit(Resource.Error(e.message ?: "There was an error getting the receipts"))
        }
    }
}
