/*
 * Logs app events to Firebase Analytics. trackEvent maps an event name to its templates, builds
 * each template's properties through the overridden parseParams, copies them into a Bundle and
 * logs them under the config key with spaces turned into underscores. The override rewrites an
 * input "%PAGE_NAME%" value, lets the base class merge the inputs with template, default and
 * stored properties, and then truncates every value except the page title, referrer and location.
 * Stored properties stay keyed by the unmodified config key.
 */
package com.sollario.livesdk.tracking.system

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.sollario.livesdk.R
import com.sollario.livesdk.util.tracking.TrackingUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingSystem

class FirebaseTrackingSystem(private val builder: FirebaseTrackingBuilder) : BaseTrackingSystem<FirebaseTrackingBuilder>(builder) {

    companion object {
        /**
         * Values under these keys keep their full length.
         */
        val PARAM_LENGTH_EXCEPTIONS = listOf("page_title", "page_referrer", "page_location")
        /**
         * Maximum number of characters kept per value: a 150-character value under any other key
         * is cut to its first 100, while one under "page_title" keeps all 150.
         */
        const val PARAM_LENGTH_LIMIT = 100
    }

    /**
     * Stays unset if getInstance throws in init; trackEvent then fails when it first uses it and
     * reports the error through its catch.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    init {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(builder.context)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onNewIntent(activity: Activity) {
        //NO-OP
    }

    override fun setSessionParams(params: Map<String, Any>?) {}

    override fun trackEvent(activity: Activity?, eventName: String, params: HashMap<String, Any>?) {

        try {
            trackerEventTemplateFromName(eventName)?.forEach { trackingEventTemplate ->
                trackingEventTemplate?.configKey?.replace(" ", "_")?.apply {

                    val completeProperties = parseParams(
                        inputParams = params,
                        properties = trackingEventTemplate.properties,
                        defaultProperties = defaultEventProperties,
                        storedProperties = storedProperties,
                    )

                    TrackingUtils.prettyPrintTracking(
                        TAG = this@FirebaseTrackingSystem.javaClass.simpleName,
                        eventTemplate = trackingEventTemplate,
                        completeProperties = completeProperties
                    )

                    //Firebase specific: populate bundle for log event
                    val bundle = Bundle()
                    // The values are already-truncated Strings, so each goes in through putString;
                    // an empty map gives an empty bundle, and the event is still logged.
                    completeProperties?.forEach { (fKey, fvalue) ->
                        bundle.putString(fKey, fvalue)
                    }

                    // Logging needs a non-null activity with the tracking flag on; the
                    // stored-properties update runs either way.
                    if (activity?.resources?.getBoolean(R.bool.livesdk_trackingSystems_enabled) == true)
                        firebaseAnalytics.logEvent(this, bundle)

                    completeProperties?.run { updateStoredProperties(trackingEventTemplate.configKey, this) }
                }

            } ?: run {
                Log.w(this@FirebaseTrackingSystem.javaClass.simpleName, "Firebase event not found: $eventName")
            }
        } catch (e: Exception){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }

    }

    //Override to limit the param length
    override fun parseParams(
        inputParams: Map<String, *>?,
        properties: MutableMap<String, String>?,
        defaultProperties: Map<String, String>,
        storedProperties: Map<String, String?>?
    ): Map<String, String> {

        // Rewrites a copy of the caller's map, which every tracking system gets as it was:
        // "1" becomes "front replica page" and any other value becomes "replica page". A non-String
        // value throws, and trackEvent reports it as an error.
        var params = inputParams
        // Only the caller's map is checked, before the base merge, so a "%PAGE_NAME%" that comes
        // only from defaults or stored properties is not rewritten here.
        if (inputParams?.containsKey("%PAGE_NAME%") == true) {
            val newPageName = if ((inputParams["%PAGE_NAME%"] as String) == "1")
                "front replica page"
            else
                "replica page"

            params = HashMap<String, Any?>(inputParams).apply { this["%PAGE_NAME%"] = newPageName }
        }

        val outParams = HashMap<String, String>()
        // The loop below builds a fresh map from this merged result rather than changing it.
        val completeParams = super.parseParams(params, properties, defaultProperties, storedProperties)
        completeParams?.forEach {
            val key = it.key
            //Cut off values to the length limit, except for the excepted keys
            val inputValue = it.value
            // take leaves values of 100 characters or fewer unchanged.
            val shortenedValue = if (!PARAM_LENGTH_EXCEPTIONS.contains(key)) inputValue.take(PARAM_LENGTH_LIMIT) else inputValue
            outParams[key.toString()] = shortenedValue
        }

        return outParams
    }



}
