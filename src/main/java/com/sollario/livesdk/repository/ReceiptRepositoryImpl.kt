/*
 * Returns every receipt the DAO holds, unchanged, to callers of ReceiptRepository.
 */
package com.sollario.livesdk.repository

import com.sollario.livesdk.data.dao.ReceiptDao
import com.sollario.livesdk.data.entity.ReceiptEntity

class ReceiptRepositoryImpl(private val receiptDao: ReceiptDao) : ReceiptRepository {

    override suspend fun getAllReceipts(): List<ReceiptEntity> = receiptDao.getAllReceipts()
}
