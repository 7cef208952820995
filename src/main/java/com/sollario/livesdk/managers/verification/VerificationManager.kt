/*
 * Checks a user's subscription access against a portal endpoint and keeps the last answer for
 * offline use. setup builds the endpoint URLs from string resources and restores the stored check
 * times. verifyAccess fills defaults into the request body and either posts it or, when offline or
 * after a failed request, replays the JSON last stored under the subscriptions URL.
 * handleVerificationResponse parses either source, records the check times and the raw JSON in
 * UserPreferences, and notifies the listener. shouldCheckAgain compares now with the next-check
 * time, and onLogout wipes this state.
 */
package com.sollario.livesdk.managers.verification

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import com.android.volley.Response
import com.google.gson.Gson
import com.sollario.livesdk.R
import com.sollario.livesdk.network.volley.RequestQueueSingleton
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.utilities.NetworkUtils

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import org.json.JSONObject

open class VerificationManager(protected val mApplication: Application) : IVerificationManager {
	
	protected var mRequestQueueSingleton	: RequestQueueSingleton? = null
	
	protected var mUrlsRoot							: String? = null
	/**
	 * Serves both as the request endpoint and as the UserPreferences key under which the response
	 * JSON is stored.
	 */
	protected var mUrlsSubscriptionsCheckExternal		    : String? = null
	protected var mUrlsRegistrationCheckExternal		    : String? = null
	protected var mUrlsReceiptPostBackCheckStatus		    : String? = null
	
	/**
	 * Mirrors the "last_check" and "next_check" epoch-millisecond values in UserPreferences;
	 * setup, handleVerificationResponse and onLogout keep the two in step.
	 */
	private var lastCheck : Instant? = null
	private var nextCheck : Instant? = null
	
	/**
	 * Latest parsed response, set by handleVerificationResponse or loadResponse and cleared by
	 * onLogout.
	 */
	private var mResponse : VerificationResponse? = null
	
	/**
	 * Must run before verifyAccess, since the URLs stay null until here; any failure is reported
	 * instead of thrown.
	 */
	override fun setup() {
		try {
			mUrlsRoot = mApplication.getString(R.string.urls_portal_rootEndpoint)
			mUrlsSubscriptionsCheckExternal = mUrlsRoot + mApplication.getString(R.string.urls_portal_subscriptions_checkExternal)
			mUrlsRegistrationCheckExternal = mUrlsRoot + mApplication.getString(R.string.urls_portal_registration_checkExternal)
			mUrlsReceiptPostBackCheckStatus = mUrlsRoot + mApplication.getString(R.string.urls_portal_receiptPostback_checkStatus)

			// -1 marks an unset time, which is also what onLogout writes, so after a logout both
			// fields stay null.
			val lastValue = UserPreferences.getLong("last_check", -1)
			if (lastValue > -1) {
				lastCheck = Instant.ofEpochMilli(lastValue)
			}
			val nextValue = UserPreferences.getLong("next_check", -1)
			if (nextValue > -1) {
				nextCheck = Instant.ofEpochMilli(nextValue)
			}
		} catch (e : Throwable) {
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
		}
	}

	override fun verifyAccess(
			context: Context,
			appId: Int,
			contentBody: HashMap<String, Any>,
			listener: IVerificationListener?
	) {
		try {
			// The request queue is fetched lazily from the first context passed in and reused
			// afterwards.
			if (mRequestQueueSingleton == null) {
				mRequestQueueSingleton = RequestQueueSingleton.getInstance(context)
			}

			// If setup has not set this URL, the whole call does nothing and the listener is never
			// called.
			mUrlsSubscriptionsCheckExternal?.let { verificationUrl ->
				if (NetworkUtils.isConnected(context)) {
					if (!contentBody.containsKey("version")) {
					}
					if (!contentBody.containsKey("deviceType")) {
					}
					if (!contentBody.containsKey("environment")) {
						// Defaults are written into the caller's map in place, and that same map
						// is later handed to the listener as params.
						contentBody["environment"] = "PROD"
					}
					if (!contentBody.containsKey("appID")) {
						contentBody["appID"] = appId
					}
					if (!contentBody.containsKey("bundle")) {
						context.packageName?.let {
						}
					}
					if (!contentBody.containsKey("platform")) {
						contentBody["platform"] = "android"
					}
					if (!contentBody.containsKey("publications")) {
						// Turns a single PUBLICATION_GUID into a one-element list; the value must
						// be a String, or the cast throws and only the outer catch reports it.
						contentBody[Action.ActionParam.PUBLICATION_GUID.name]?.let {
							contentBody["publications"] = ArrayList<String>().apply { add(it as String)}
						}
					}
					val obj = JSONObject(contentBody)

					Log.v("PSLoginSystem", "request: " + obj)

					// Live answers pass fromCache = false, so only they are also copied into the
					// reader cache.
					val response = Response.Listener<JSONObject> { response ->
						try {
							handleVerificationResponse(response, listener, contentBody, false)
						} catch (e: Throwable) {
							ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
						}
					}
					// On a failed request fall back to the last stored response, if any
					val errorListener = Response.ErrorListener { error ->
						try {
							// Reads the JSON stored under the same subscriptions URL; unparseable
							// or missing JSON fails the listener with the network error.
							val json = UserPreferences.getString(verificationUrl, "")
							if (json != null && json.isNotEmpty()) {
								var jsonObject: JSONObject? = null
								try {
									jsonObject = JSONObject(json)
								} catch (e: Throwable) {
									e.printStackTrace()
								}
								if (jsonObject != null) {
									handleVerificationResponse(jsonObject, listener, contentBody, true)
								} else {
									listener?.failed(
										ContentException(
											ContentException.Reason.EXCEPTION,
											javaClass.simpleName,
											error
										)
									)
								}
							} else {
								listener?.failed(
									ContentException(
										ContentException.Reason.EXCEPTION,
										javaClass.simpleName,
										error
									)
								)
							}
						} catch (e: Throwable) {
							ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
						}
					}
					val jsonRequest = VerificationRequest(
						verificationUrl,
						obj,
						response,
						errorListener
					)

					// The Volley queue delivers the result later through one of the two callbacks
					// above.
					mRequestQueueSingleton?.addToRequestQueue(jsonRequest)
				} else {
					// Offline path: unlike the error listener, a JSON parse failure here reaches
					// only the outer catch and is not passed to the listener.
					mUrlsSubscriptionsCheckExternal?.let {
						val result = UserPreferences.getString(it, "")
						if (!result.isNullOrEmpty()) {
							val jsonObject = result.let { JSONObject(it) }
							handleVerificationResponse(jsonObject, listener, contentBody, true)
						} else {
							listener?.failed(
								ContentException(
									ContentException.Reason.CACHE_ERROR
								)
							)
						}
					}
				}
			}
		} catch (e: Throwable) {
			ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
		}
	}

	override fun handleVerificationResponse(
		json : JSONObject?,
		listener: IVerificationListener?,
		params: HashMap<String, Any>,
		fromCache: Boolean
	) {
		try {
			val response = if (json != null) {
				// Parsing goes through getVerificationResponseParser, which a subclass can
				// override because the class is open.
				getVerificationResponseParser()?.parse(json.toString(), -1)
			} else {
				null
			}
			if (response != null) {
				// With a null URL the listener is not called; an empty URL skips storage but still
				// delivers the response.
				mUrlsSubscriptionsCheckExternal?.let { url -> 
					if (url.isNotEmpty()) {
						val date = Date().toInstant()
						UserPreferences.putLong("last_check", date.toEpochMilli())
						lastCheck = date
						// The ttl is added in minutes, so a ttl of 30 at 10:00 sets the next check
						// to 10:30.
						val ttl = (response.ttl ?: 3600).toLong()
						val nextInstant = lastCheck?.plus(ttl, ChronoUnit.MINUTES)
						if (nextInstant != null) {
							UserPreferences.putLong("next_check", nextInstant.toEpochMilli())
						}
						nextCheck = nextInstant
						// Runs for cached replays too, so those also move last_check and
						// next_check forward from now.
						UserPreferences.putString(url, json.toString())
						if (!fromCache) {
							val cachedObject = CachedObject()
							cachedObject.key = url
							cachedObject.url = cachedObject.key
							cachedObject.filename = ReaderManagerInstance.getInstance().cacheManager?.getHashedName(url)
							cachedObject.hashedUrl = ReaderManagerInstance.getInstance().cacheManager?.getHashedName(url)
							cachedObject.setIsFromCache(true)
							cachedObject.dirPath =
								ReaderManagerInstance.getInstance().pathManager.tempCacheDir
							cachedObject.data = json.toString().toByteArray()
							cachedObject.contentOptions = ContentOptions()
							// The cache entry is keyed by the URL and written under its hashed
							// name in the reader's temp cache directory.
							ReaderManagerInstance.getInstance().cacheManager.addToCache(cachedObject, url, null)
						}
					}
					mResponse = response
					listener?.response(response, params)
				}
			} else {
				// Reached when the JSON is null or the parser returns null.
				listener?.failed(ContentException(ContentException.Reason.FAILED_ACCESS_CHECK, javaClass.simpleName))
			}
		} catch (e : Throwable) {
			val ec = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e)
			ReaderManager.reportError(ec)
			// Exceptions are both reported globally and passed to the listener.
			listener?.failed(ec)
		}
	}
	
	override fun getVerificationResponseParser(extras: Bundle?) : VerificationResponseParser {
		return VerificationResponseParser(extras)
	}
	
	override fun nextCheck(): Instant? = nextCheck
	override fun lastCheck(): Instant? = lastCheck
	/**
	 * With no next-check time this returns true; with next check at 10:30 it returns false at
	 * 10:20 and true at 10:31.
	 */
	override fun shouldCheckAgain(): Boolean {
		nextCheck()?.let {
			val date = Date().toInstant()
			return date.isAfter(it)
		}
		return true
	}

	override fun onLogout() {
		lastCheck = null
		UserPreferences.putLong("last_check", -1)

		nextCheck = null
		UserPreferences.putLong("next_check", -1)
		
		mResponse = null
		// An empty string is what both fallback paths in verifyAccess and loadResponse treat as no
		// stored response.
		mUrlsRegistrationCheckExternal?.let { UserPreferences.putString(it, "") }
		mUrlsSubscriptionsCheckExternal?.let { UserPreferences.putString(it, "") }
	}

	override fun getResponse(): VerificationResponse? = mResponse

	/**
	 * Restores mResponse from the stored JSON with Gson, matching fields by name rather than using
	 * the parser, and notifies no listener.
	 */
	override fun loadResponse() {
		mUrlsSubscriptionsCheckExternal?.let {
			val json = UserPreferences.getString(it, "")
			if (!json.isNullOrEmpty()) {
				mResponse = Gson().fromJson(json, VerificationResponse::class.java)
			}
		}
	}
}
