package com.sollario.livesdk.repository

import com.sollario.livesdk.data.entity.ReceiptEntity

/** Store purchase receipts kept on the device. */
interface ReceiptRepository {
    suspend fun getAllReceipts(): List<ReceiptEntity>
}
