package com.sollario.livesdk.network.volley

/**
 * The registration postback's answer.
 */
data class DataCaptureResponse(
    val status: String? = null,
    val message: String? = null
)
