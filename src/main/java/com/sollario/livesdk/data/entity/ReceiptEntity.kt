package com.sollario.livesdk.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A store purchase receipt, as the store's purchase JSON names its fields. */
@Entity(tableName = "receipt")
data class ReceiptEntity(
    @PrimaryKey
    var receiptId: String,
    val orderId: String,
    val packageName: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val purchaseToken: String,
    val obfuscatedAccountId: String,
    val quantity: Int,
    val autoRenewing: Boolean,
    val acknowledged: Boolean
)
