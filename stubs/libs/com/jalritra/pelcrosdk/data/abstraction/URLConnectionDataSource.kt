/*
 * Stand-in for the Jalritra subscription SDK (com.jalritra.pelcrosdk), which no public registry
 * serves: just the members the app calls. One request to the service: method, path under the SDK's
 * API and its fields (a JSON body for POST, the query for GET). The service's address is
 * https://api.jalritra.example/v1/sdk/, sent to the content server stand-in where the app's
 * content-server setting (system property sollario.contentServer) names one.
 */
package com.jalritra.pelcrosdk.data.abstraction

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class URLConnectionDataSource(val method: String, val path: String, val fields: Map<String, Any?>) {

    /** The answer's status code and text. */
    fun load(): Pair<Int, String> {
        val query = if (method == "GET") "?" + fields.entries.joinToString("&") { "${it.key}=" + URLEncoder.encode("${it.value ?: ""}", "UTF-8") } else ""
        val base = System.getProperty("sollario.contentServer")?.trimEnd('/')?.let { "$it/api.jalritra.example" } ?: "https://api.jalritra.example"
        val connection = URL("$base/v1/sdk/$path$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (method == "POST") {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(JSONObject(fields).toString().toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return code to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            connection.disconnect()
        }
    }
}
