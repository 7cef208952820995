/*
 * Declares suspending Room access to the `receipt` table: one write that replaces a clashing row,
 * and one read that returns every stored receipt.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollario.livesdk.data.entity.ReceiptEntity

@Dao
interface ReceiptDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReceipt(receipt: ReceiptEntity)

    @Query("SELECT * FROM receipt")
    suspend fun getAllReceipts(): List<ReceiptEntity>
}
