package com.sollario.livesdk.network.volley

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

/**
 * A Volley request that hands over the answer's raw bytes (puzzle zips and other files).
 */
class InputStreamVolleyRequest(
    method: Int,
    url: String,
    private val listener: Response.Listener<ByteArray>,
    errorListener: Response.ErrorListener
) : Request<ByteArray>(method, url, errorListener) {

    override fun deliverResponse(response: ByteArray) = listener.onResponse(response)

    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> =
        Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
}
