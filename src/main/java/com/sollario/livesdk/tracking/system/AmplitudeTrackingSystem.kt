/*
 * Sends app events to Amplitude. The constructor builds the client from the builder's
 * "amplitudeApiKey" entry. trackEvent turns an event name into its templates, fills their
 * properties through the inherited parseParams and sends each one as an event named by the
 * template's config key. setSessionParams sets or clears the user id from an email, and date
 * parsing tries fixed English patterns before falling back to the base class. The amplitude field
 * is set only when setup succeeds, so each method that uses it relies on its own catch.
 */
package com.sollario.livesdk.tracking.system

import android.app.Activity
import android.app.Application
import android.util.Log
import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.amplitude.android.DefaultTrackingOptions
import com.sollario.livesdk.R
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.util.tracking.TrackingUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingSystem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AmplitudeTrackingSystem(private val builder: AmplitudeTrackingBuilder) : BaseTrackingSystem<AmplitudeTrackingBuilder>(builder) {

    /**
     * Left unset when the key is missing or client creation throws; any later access then throws
     * UninitializedPropertyAccessException, which the callers catch.
     */
    lateinit var amplitude: Amplitude

    init {
        try {
            // A null keys map and a missing key both reach the elvis branch and throw, so both end
            // in the same error report instead of failing construction.
            builder.keys?.get("amplitudeApiKey")?.apply {
                val configuration  = Configuration(
                    apiKey = this,
                    context = builder.context.applicationContext as Application,
                    defaultTracking = DefaultTrackingOptions(false))
                amplitude = Amplitude(configuration)
            } ?: throw IllegalArgumentException()
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Returns the result of the first pattern that parses without throwing. A mismatch throws, is
     * logged, and the loop tries the next pattern, so the order of the patterns decides which
     * reading wins.
     */
    override fun parseInputDateUsingSdf(input: String): Date?{
        try {
            listOf(
                SimpleDateFormat("EEEE MMMM d yyyy", Locale.ENGLISH),
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH),
                SimpleDateFormat("yyyy/MM/dd HH:mm EEEE", Locale.ENGLISH),
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH),
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            ).forEach { sdf ->
                try {
                    // return inside the inline forEach lambda leaves the whole function, not just
                    // this iteration.
                    return sdf.parse(input)
                } catch (tre: Throwable) {
                    Log.w(this.javaClass.simpleName, "Error trying to SDF: ${tre.message}")
                }
            }
        } catch (tre: Throwable){
            Log.w(this.javaClass.simpleName, "Error trying to SDF: ${tre.message}")
        }
        //Fall back to the base parsers when none of the formats match
        return super.parseInputDateUsingSdf(input)
    }

    override fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onNewIntent(activity: Activity) {
        //NO-OP
    }

    override fun setSessionParams(params: Map<String, Any>?) {
        if(params != null){
            try {
                (params["email"] as? String).apply {
                    // A non-null map without a String email, or with an empty one, sets the user
                    // id to null and so clears any earlier id; a present email is passed through
                    // hashEmailWithSHA256 before it is set.
                    amplitude.setUserId(if(isNullOrEmpty()) null else Util().hashEmailWithSHA256(this))
                }
            } catch (ex: Exception){
                ex.printStackTrace()
            }
        }
    }

    override fun trackEvent(activity: Activity?, eventName: String, params: HashMap<String, Any>?) {

        try {
            // An unknown name gives null and reaches the warning branch; templates with a null
            // config key are skipped without a log.
            trackerEventTemplateFromName(eventName)?.forEach { trackingEventTemplate ->
                trackingEventTemplate?.configKey?.apply {
                    val completeProperties = parseParams(
                        inputParams = params,
                        properties = trackingEventTemplate.properties,
                        defaultProperties = defaultEventProperties,
                    )

                    TrackingUtils.prettyPrintTracking(
                        TAG = this@AmplitudeTrackingSystem.javaClass.simpleName,
                        eventTemplate = trackingEventTemplate,
                        completeProperties = completeProperties
                    )

                    // An event is sent only when a non-null activity has the resource flag on;
                    // otherwise it is only printed, and stored properties are still updated.
                    if (activity?.resources?.getBoolean(R.bool.livesdk_trackingSystems_enabled) == true)
                        // this is the template's config key, which is used as the event type.
                        amplitude.track(this, completeProperties)

                    completeProperties?.run { updateStoredProperties(trackingEventTemplate.configKey, this) }
                }
            } ?: run {
                Log.w(this.javaClass.simpleName, "Amplitude event not found: $eventName")
            }
        } catch (e: Exception){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }
}
