/*
 * Stores a purchase receipt in an in-memory database and reads it back through the receipts use
 * case. The use case's last emission is a Resource.Success holding the stored receipts, or a
 * Resource.Error with a fixed message when the table is empty.
 */
package com.sollario.livesdk.data

import com.google.gson.Gson
import com.sollario.livesdk.data.entity.ReceiptEntity
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.ReceiptRepositoryImpl
import com.sollario.livesdk.usecases.GetReceiptsDBUseCase
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiptsTest {
    private lateinit var db: LiveSdkDatabase

    @Before
    fun setUp() {
        db = inMemoryDatabase()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun savedPurchaseReceiptIsReported() = runBlocking {
        // As the payments screen saves it: the store's purchase JSON, keyed by its order id.
        val json = """{"orderId":"GPA.1234-5678","packageName":"com.app.parentapp","productId":"monthly","purchaseTime":1765700000000,
            "purchaseState":0,"purchaseToken":"token-1","obfuscatedAccountId":"acct-1","quantity":1,"autoRenewing":true,"acknowledged":false}"""
        // Gson fills the entity's fields from the JSON keys of the same names.
        val receipt = Gson().fromJson(json, ReceiptEntity::class.java)
        // The JSON has no receipt id, so the order id is copied into it before the insert.
        receipt.receiptId = receipt.orderId
        db.receiptDao().insertReceipt(receipt)

        val reported = (GetReceiptsDBUseCase(ReceiptRepositoryImpl(db.receiptDao()))().last() as Resource.Success).data
        assertEquals(listOf(receipt), reported)
    }

    @Test
    fun noReceiptGivesError() = runBlocking {
        // With nothing inserted, the flow ends in an error rather than in a success with an empty
        // list.
        val result = GetReceiptsDBUseCase(ReceiptRepositoryImpl(db.receiptDao()))().last()
        assertEquals("No receipt was returned", (result as Resource.Error).message)
    }
}
