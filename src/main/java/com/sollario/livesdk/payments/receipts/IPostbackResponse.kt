package com.sollario.livesdk.payments.receipts

import org.json.JSONObject

/** A receipt postback's answer: the session cookie it gives and the customer it names. */
interface IPostbackResponse {
    val cookie: JSONObject?
    val customerId: String?
}
