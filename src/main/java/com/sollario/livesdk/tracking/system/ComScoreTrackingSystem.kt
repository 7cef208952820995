/*
 * Reports events to comScore as view events. Construction registers a publisher client from the
 * "comscorepubid" key on the static Analytics configuration. trackEvent resolves each event name
 * to templates, merges the properties with the stored ones, rewrites the page name and sends the
 * result. Session params and onResume are ignored.
 */
package com.sollario.livesdk.tracking.system

import android.app.Activity
import android.util.Log
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.sollario.livesdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingSystem

class ComScoreTrackingSystem(private val builder: ComScoreTrackingBuilder) : BaseTrackingSystem<ComScoreTrackingBuilder>(builder) {

    init {
        // Registers on the process-wide Analytics configuration rather than on this instance.
        Analytics.getConfiguration().addClient(
            PublisherConfiguration.Builder()
                .secureTransmission(true)
                .publisherId(builder.keys?.get("comscorepubid")).build())

        Analytics.getConfiguration().enableImplementationValidationMode()
    }

    override fun setSessionParams(params: Map<String, Any>?) {}

    override fun onResume(activity: Activity){
        //NO-OP
    }

    override fun trackEvent(activity: Activity?, eventName: String, params: HashMap<String, Any>?) {
        try {
            // Declared outside the lambda because the forEach lambda assigns it; each template
            // overwrites it.
            var completeProperties : Map<String, String>? = null
            trackerEventTemplateFromName(eventName)?.forEach { trackingEventTemplate ->

                completeProperties = parseParams(
                    inputParams = params,
                    properties = trackingEventTemplate?.properties,
                    defaultProperties = defaultEventProperties,
                    storedProperties = storedProperties,
                )

                // Copied so the page-name rewrite changes only what comScore receives, while the
                // log line and updateStoredProperties see the original. For example "%PAGE_NAME%"
                // = "1" is sent as "front replica page" and "7" as "replica page", but "1" and "7"
                // are stored.
                val sentProperties = completeProperties?.let { HashMap(it) }
                if(sentProperties?.containsKey("%PAGE_NAME%") == true) {
                    val newPageName = if (sentProperties?.get("%PAGE_NAME%") == "1")
                        "front replica page"
                    else
                        "replica page"
                    sentProperties?.set("%PAGE_NAME%", newPageName)
                }

                Log.w(this.javaClass.simpleName, "ComScore Event Tracked: $eventName : ${completeProperties.toString()}")

                // An event is sent only when a non-null activity has the tracking flag enabled;
                // stored properties are updated either way.
                if (activity?.resources?.getBoolean(R.bool.livesdk_trackingSystems_enabled) == true)
                    Analytics.notifyViewEvent(sentProperties)

                completeProperties?.run { updateStoredProperties(trackingEventTemplate?.configKey, this) }

            } ?: run {
                Log.w(this.javaClass.simpleName, "ComScore event not found: $eventName")
            }
        } catch (e: Exception){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }
}
