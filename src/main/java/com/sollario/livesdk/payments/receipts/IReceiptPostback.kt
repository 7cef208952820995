package com.sollario.livesdk.payments.receipts

/** Sends receipts to the publisher's service and keeps its last answer. */
interface IReceiptPostback {
    fun loadResponse(): IPostbackResponse?
}
