/*
 * Wraps remote endpoints as suspend functions. Each one builds a Volley request, adds it to one
 * queue and suspends until that request's response or error listener resumes the coroutine. Error
 * handling differs by method. The config, feed, string, RSS, byte, webview-puzzle and translation
 * loaders resume with null. The search and article lookups rethrow the Volley error. The two
 * postback methods call a caller callback and resume with a string. The app-config cache buster is
 * fixed once per instance, but the feed reads the clock on every call.
 */
package com.sollario.livesdk.network.volley

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.article.ArticleListResponse
import com.sollario.livesdk.network.volley.adapter.TrackingSystemConfigAdapter
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SollaRioApi(context: Context) {

    /**
     * Obtained once from the Context passed to the constructor. Every method below adds its
     * requests to this queue through addToRequestQueue.
     */
    val queue: RequestQueueSingleton = RequestQueueSingleton.getInstance(context)

    /**
     * Holds seconds since the epoch, taken when the instance is built. It is the default cache
     * buster for GetAppConfig, so every config request from one instance carries the same value
     * unless a caller passes its own. Because it is a var, it can be reassigned to force a fresh
     * URL.
     */
    var cb = System.currentTimeMillis() / 1000L

    //region App Config
    suspend fun GetAppConfig(
        shortcode: String,
        cacheBuster: Long? = null
    ): AppConfig? {
        // Any error resumes with null rather than throwing, so callers must treat null as a
        // missing config.
        return suspendCancellableCoroutine { continuation ->
            val cb = cacheBuster ?: this.cb
            Log.i("SollaRioApi", "https://config.sdk-vendor.example/prod/application/shortcode/$shortcode/platform/3?cb=$cb")
            // The adapter is registered only on this Gson. So TrackingSystemConfig values inside
            // AppConfig are parsed by TrackingSystemConfigAdapter only here, and no other request
            // in this class passes a gson argument.
            val gson = GsonBuilder().registerTypeAdapter(
                TrackingSystemConfig::class.java,
                TrackingSystemConfigAdapter()
            ).create()
            val req = GsonRequest(
                method = Request.Method.GET,
                url = "https://config.sdk-vendor.example/prod/application/shortcode/$shortcode/platform/3?cb=$cb",
                clazz = AppConfig::class.java,
                headers = null,
                listener = Response.Listener<AppConfig> { response -> continuation.resume(response) },
                errorListener = Response.ErrorListener { continuation.resume(null) },
                gson = gson
            )
            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Feed
    suspend fun getArticleFeed(feedCode: String, cacheBuster: Long? = null): ArticleListResponse? {
        // Without an explicit cacheBuster, cb is read from the clock on each call, unlike
        // GetAppConfig. Two calls within the same second therefore share one URL.
        return suspendCancellableCoroutine { continuation ->
            val cb = cacheBuster ?: (System.currentTimeMillis() / 1000L)
            val url = "https://feeds.sdk-vendor.example/$feedCode.json\""
            Log.i("feed", "https://feeds.sdk-vendor.example/$feedCode.json?cb=$cb\"")

            // Only this URL, with cb in the query, is sent. For example, cacheBuster = 42 makes
            // the path end in the feed code followed by ".json?cb=42". A parse or network failure
            // resumes with null.
            val req: GsonRequest<ArticleListResponse> = GsonRequest(
                Request.Method.GET,
                "https://feeds.sdk-vendor.example/$feedCode.json?cb=$cb",
                ArticleListResponse::class.java,
                headers = null,
                listener = Response.Listener<ArticleListResponse> { response -> continuation.resume(response) },
                errorListener = Response.ErrorListener { continuation.resume(null) }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Generic string request
    suspend fun getStringFromUrl(
        url: String
    ): String? {
        // The body comes back as plain text. Every Volley error becomes null, so a null result
        // does not tell a network failure from a bad status.
        return suspendCancellableCoroutine { continuation ->
            val req = StringRequest(
                Request.Method.GET,
                url,
                Response.Listener<String> { response -> continuation.resume(response) },
                Response.ErrorListener { continuation.resume(null) }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region RSS Feed
    suspend fun getRssFeed(
        url: String
    ): String? {
        // Only a 301 status gets a second attempt, made once against the Location header. If that
        // second request fails, or the first error has any other status, the call resumes with
        // null.
        return suspendCancellableCoroutine { continuation ->
            try {

                val req = StringRequest(
                    Request.Method.GET,
                    url,
                    Response.Listener<String> { response -> continuation.resume(response) },
                    Response.ErrorListener { error ->
                        // Handle 301 redirect
                        if (error?.networkResponse?.statusCode == 301) {
                            // networkResponse is known to be non-null here, because the status
                            // check above reached 301 through it.
                            val headers: Map<String, String>? = error.networkResponse.headers
                            val redirectUrl = headers?.get("Location")

                            // The redirect request resumes the same continuation. Its result
                            // therefore finishes the original suspended call, and the first
                            // request never resumes it on this path.
                            val req = StringRequest(
                                Request.Method.GET,
                                redirectUrl,
                                Response.Listener<String> { response -> continuation.resume(response) },
                                Response.ErrorListener { continuation.resume(null) }
                            )

                            queue.addToRequestQueue(req)
                        } else {
                            // This branch also covers errors with no network response at all, such
                            // as timeouts, because their status reads as null.
                            continuation.resume(null)
                        }
                    })
                queue.addToRequestQueue(req)
            } catch (e: Exception) {
            }
        }
    }
    //endregion

    // region Search
    suspend fun getSearchResults(
        searchTerm: String?,
        appGuid: String?,
    ): String {
        // The body has two entries, search and applicationGUID, and either may be null. A failure
        // is thrown into the caller as the Volley error, so callers need to catch it.
        return suspendCancellableCoroutine { continuation ->
            val url = "https://search-api.sdk-vendor.example/prod/search"

            val req = GsonRequest(
                method = Request.Method.POST,
                url = url,
                clazz = String::class.java,
                params = hashMapOf<String, Any?>().apply {
                    put("search", searchTerm)
                    put("applicationGUID", appGuid)
                },
                headers = null,
                listener = Response.Listener<String> { response -> continuation.resume(response) },
                errorListener = Response.ErrorListener { error -> continuation.resumeWithException(error) }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Search Pages
    suspend fun getSearchPages(
        searchTerm: String?,
        startDate: String?,
        endDate: String?,
        editionGuid: String?
    ): JsonObject {
        return suspendCancellableCoroutine { continuation ->
            val url = buildString {
                append("https://articles-api.sdk-vendor.example/prod")
                append("/feed/articles/search")
                if (!startDate.isNullOrBlank()) append("/dates")
            }
            val req = GsonRequest(
                Request.Method.POST,
                url,
                JsonObject::class.java,
                hashMapOf<String, Any?>().apply {
                    // feedGuids is always an empty array and from is always empty text. Null dates
                    // are sent as empty strings, but a null searchTerm or editionGuid is put into
                    // the map as null.
                    put("feedGuids", emptyArray<String>())
                    put("searchTerm", searchTerm)
                    put("fromDate", startDate ?: "")
                    put("toDate", endDate ?: "")
                    put("from", "")
                    put("editionGuid", editionGuid)
                },
                headers = null,
                listener = Response.Listener<JsonObject> { response -> continuation.resume(response) },
                errorListener = Response.ErrorListener { error -> continuation.resumeWithException(error) }
            )

            // Unlike the loaders above, errors here resume by throwing, so the declared non-null
            // JsonObject is only returned on success.
            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Single Page
    suspend fun getSingleArticle(feedGuid: String, headline: String?): JsonObject {
        // The feed GUID goes into the path, and the headline, which may be null, is the only body
        // entry. Failures surface as exceptions.
        return suspendCancellableCoroutine { continuation ->
            val params = hashMapOf<String, Any?>().apply{
                put("headline", headline)
            }

            val req = GsonRequest(
                Request.Method.POST,
                "https://articles-api.sdk-vendor.example/prod/feed/${feedGuid}/article",
                JsonObject::class.java,
                params,
                headers = null,
                listener = Response.Listener<JsonObject> { response -> continuation.resume(response) },
                errorListener = Response.ErrorListener { error -> continuation.resumeWithException(error) }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Single Page
    suspend fun getReplicaArticle(articleGuid: String): JsonObject {
        // Uses GET with an empty params map. The article GUID is the only input and is placed in
        // the query string. Failures are thrown to the caller.
        return suspendCancellableCoroutine { continuation ->
            val params = hashMapOf<String, Any?>()

            val req = GsonRequest(
                Request.Method.GET,
                "https://edition.sdk-vendor.example/popovers/dynamic_article_popover.aspx?source=app&artguid=${articleGuid}",
                JsonObject::class.java,
                params,
                headers = null,
                listener = Response.Listener<JsonObject> { response -> continuation.resume(response) },
                errorListener = Response.ErrorListener { error -> continuation.resumeWithException(error) }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Register User
    suspend fun registerUser(
        body: HashMap<String, Any>,
        success: (DataCaptureResponse) -> Unit,
        fail: () -> Unit
    ): String {
        // The caller's body map is copied into a new HashMap before sending. On success the
        // success callback runs first, then the call resumes with the response's toString(). On
        // error, fail runs and the call resumes with an empty string, so "" marks failure to code
        // that only reads the return value.
        return suspendCancellableCoroutine { continuation ->
            val req = GsonRequest(
                Request.Method.POST,
                "https://portal.sdk-vendor.example/api/RecieptPostback/checkstatus.aspx",
                DataCaptureResponse::class.java,
                hashMapOf<String, Any>().apply {
                    putAll(body)
                },
                headers = null,
                listener = Response.Listener<DataCaptureResponse> { response ->
                    success.invoke(response)
                    continuation.resume(response.toString())
                },
                errorListener = Response.ErrorListener {
                    fail.invoke()
                    continuation.resume("")
                }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Postback
    suspend fun AgTrustPostback(
        body: Map<String, Any>,
        success: (String?) -> Unit,
        fail: () -> Unit
    ): String {
        // A null response body counts as failure: fail runs and the call resumes with "". A
        // non-null body runs success and resumes with that body. So an empty successful body and a
        // failure return the same "".
        return suspendCancellableCoroutine { continuation ->
            val req = GsonRequest(
                Request.Method.POST,
                "https://api.customer.example/v1/partner/receiver.php",
                String::class.java,
                body,
                headers = null,
                listener = Response.Listener<String> { response ->
                    if (response != null) {
                        success.invoke(response)
                    } else {
                        Log.v("SollaRioApi", "AgTrustPostback: Empty response")
                        fail.invoke()
                    }
                    // Resumes on both branches above, so the coroutine never stays suspended after
                    // the listener runs.
                    continuation.resume(response ?: "")
                },
                errorListener = Response.ErrorListener {
                    fail.invoke()
                    continuation.resume("")
                }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Puzzle
    suspend fun loadByteArrayFromUrl(
        puzzleUrl: String
    ): ByteArray? {
        // The request type delivers raw bytes to the listener. Any error resumes with null.
        return suspendCancellableCoroutine { continuation ->
            val req = InputStreamVolleyRequest(
                Request.Method.GET,
                puzzleUrl,
                Response.Listener<ByteArray> { response -> continuation.resume(response) },
                Response.ErrorListener { continuation.resume(null) }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Webview Puzzle
    suspend fun loadWebviewPuzzleData(
        feedGuid: String,
        fromDate: String?,
        endDate: String?
    ): String? {
        // A null fromDate or endDate is rendered as the text "null" in the path, because Kotlin
        // string templates print null that way. For example, a null endDate makes the path end in
        // "/puzzles/<fromDate>/null".
        return suspendCancellableCoroutine { continuation ->
            val params = hashMapOf<String, Any?>()

            val req = GsonRequest(
                Request.Method.GET,
                "https://puzzles-api.sdk-vendor.example/prod/application/${feedGuid}/puzzles/${fromDate}/${endDate}",
                String::class.java,
                params,
                headers = null,
                listener = Response.Listener<String> { response -> continuation.resume(response) },
                errorListener = Response.ErrorListener { continuation.resume(null) }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion

    //region Localisations/Translations
    suspend fun getAppTranslations(
        languageCode: String,
        appGuid: String
    ): String? {
        // The language code becomes the file name under the app GUID, so languageCode "fr"
        // requests "/app/fr.json". Errors resume with null.
        return suspendCancellableCoroutine { continuation ->
            val url = "https://localisations.sdk-vendor.example/$appGuid/app/$languageCode.json"

            // params is passed as null here, unlike the empty maps in the other GET requests
            // above.
            val req = GsonRequest(
                Request.Method.GET,
                url,
                String::class.java,
                null,
                headers = null,
                listener = Response.Listener<String> { response -> continuation.resume(response) },
                errorListener = Response.ErrorListener { continuation.resume(null) }
            )

            queue.addToRequestQueue(req)
        }
    }
    //endregion
}
