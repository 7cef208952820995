/*
 * Builds Volley requests that may send a map as a JSON body and turn the answer into a typed
 * object. When sending, Volley calls getHeaders, getBodyContentType and getBody. It then calls
 * parseNetworkResponse on its worker thread and deliverResponse with the parsed value. Read
 * failures become a ParseError, which goes to the error listener instead of the listener.
 */
package com.sollario.livesdk.network.volley

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * A Volley request whose answer is read by Gson into [clazz]; when [clazz] is String the body is
 * handed over as it came. [params], when given, are sent as the JSON body.
 */
class GsonRequest<T>(
    method: Int,
    url: String,
    private val clazz: Class<T>,
    private val params: Map<String, Any?>? = null,
    private val headers: Map<String, String>?,
    private val listener: Response.Listener<T>,
    errorListener: Response.ErrorListener,
    private val gson: Gson = Gson()
) : Request<T>(method, url, errorListener) {

    /**
     * Given headers replace the base class's headers entirely; only when none are given does the
     * base class's map apply.
     */
    override fun getHeaders(): MutableMap<String, String> = headers?.toMutableMap() ?: super.getHeaders()

    override fun getBodyContentType(): String = "application/json; charset=utf-8"

    /**
     * No params means no body; otherwise, for example, mapOf("a" to 1) is sent as {"a":1} in
     * UTF-8.
     */
    override fun getBody(): ByteArray? = params?.let { gson.toJson(it).toByteArray(Charsets.UTF_8) }

    override fun deliverResponse(response: T) = listener.onResponse(response)

    @Suppress("UNCHECKED_CAST")
    override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        return try {
            // The charset comes from the Content-Type header and falls back to UTF-8; a null
            // response decodes as an empty string.
            val text = String(
                response?.data ?: ByteArray(0),
                Charset.forName(HttpHeaderParser.parseCharset(response?.headers, "utf-8"))
            )
            // A String target skips Gson, so a body that is not JSON still arrives; any other type
            // is read by Gson, and malformed JSON throws the JsonSyntaxException caught below.
            val result = if (clazz == String::class.java) text as T else gson.fromJson(text, clazz)
            // The answer's cache headers decide how Volley's cache keeps the result.
            Response.success(result, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            Response.error(ParseError(e))
        }
    }
}
