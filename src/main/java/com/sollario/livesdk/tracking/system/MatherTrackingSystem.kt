/*
 * Turns tracking events into page-view events for an analytics listener. Construction reads
 * cookieDomain, customerId (or clientId when that is absent) and marketId from the config's custom
 * values, then builds a listener only when all three are non-empty; updateActivity builds it again
 * for the new activity. trackEvent looks up templates by event name and merges parameters through
 * parseParams. For each non-null result it sends a page view when the resource flag allows, then
 * updates the stored properties. Exceptions are caught and printed or reported, not thrown to
 * callers.
 */
package com.sollario.livesdk.tracking.system

import android.app.Activity
import android.util.Log
import com.matheranalytics.listener.tracker.MListener
import com.matheranalytics.listener.tracker.MLogger
import com.matheranalytics.listener.tracker.events.MPageView
import com.sollario.livesdk.R
import com.sollario.livesdk.util.tracking.TrackingUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.sdk.manager.tracking.BaseTrackingSystem
import java.text.SimpleDateFormat
import java.util.Date

open class MatherTrackingSystem(builder: MatherTrackingBuilder) : BaseTrackingSystem<MatherTrackingBuilder>(builder) {

    protected val builder: MatherTrackingBuilder = builder
    protected var mListener: MListener? = null
    /**
     * Passed as the app id each time the listener is built.
     */
    protected var mAppId: String = "v1"

    protected var mCookieDomain: String? = null
    protected var mCustomerId : String? = null
    protected var mMarketId : String? = null

    init {
        try {
            val props = builder.config.customValues
            if (props != null) {
                if (props.containsKey("cookieDomain")) {
                    mCookieDomain = props["cookieDomain"]
                }
                if (props.containsKey("customerId")) {
                    mCustomerId = props["customerId"]
                }
                // Also covers customerId being present with a null value, so clientId fills in
                // then too.
                if (mCustomerId == null) {
                    if (props.containsKey("clientId")) {
                        mCustomerId = props["clientId"]
                    }
                }
                if (props.containsKey("marketId")) {
                    mMarketId = props["marketId"]
                }
            }
            // Any exception here is printed and swallowed, so the object can exist with no
            // listener.
            startListening()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    override fun updateActivity(activity: Activity) {
        super.updateActivity(activity)
        startListening()
    }

    /**
     * Each call with complete ids replaces the listener. When any of the three values is null or
     * empty, the earlier listener, if any, stays as it was. The cookie domain is only checked here
     * and is not handed to the builder.
     */
    protected open fun startListening() {
        try {
            val clientId = mCustomerId
            val marketId = mMarketId
            if (!mCookieDomain.isNullOrEmpty() && !clientId.isNullOrEmpty() && !marketId.isNullOrEmpty()) {
                mListener = MListener.Builder(activity, clientId, marketId)
                        .logLevel(MLogger.LogLevel.DEBUG)
                        .appId(mAppId)
                        .enableActivityTracking(true)
                        .build()
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Session parameters are ignored.
     */
    override fun setSessionParams(params: Map<String, Any>?) {
    }

    override fun trackEvent(activity: Activity?,
                            eventName: String,
                            params: HashMap<String, Any>?) {
        try {
            // A null result means no template matches the name. Entries in the list may be null,
            // and then null properties and a null config key are passed on.
            val events = trackerEventTemplateFromName(eventName)
            if (events != null) {
                for (event in events) {
                    val updatedParams = parseParams(params,
                            event?.properties,
                            defaultEventProperties,
                            storedProperties)

                    TrackingUtils.prettyPrintTracking(this.javaClass.simpleName, event, updatedParams)

                    // A null merge result skips both sending and storing for that template.
                    if (updatedParams != null) {

                        // A null activity or missing resources count as disabled. Stored
                        // properties are still updated below even when nothing is sent.
                        val enabled = activity?.resources?.getBoolean(R.bool.livesdk_trackingSystems_enabled) == true
                        if (enabled) {
                            trackWithMather(updatedParams)
                        }

                        updateStoredProperties(
                                event?.configKey,
                                updatedParams
                        )
                    }
                }
            } else {
                Log.w(this.javaClass.simpleName, "Mather event not found: $eventName")
            }
        } catch (ex: Exception) {
            // One failure ends the loop, so later templates for the same event are not processed.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    @Suppress("DEPRECATION")
    protected open fun trackWithMather(params : Map<String, String>) {


        try {
            // Both formats fall back to the same year-month-day pattern when the params carry
            // none.
            val publishTimeFormat = params["dateFormat"] ?: "yyyy-MM-dd"
            val updateTimeFormat = params["lastUpdatedFormat"] ?: "yyyy-MM-dd"

            var publishedDate : Date? = null
            var updatedDate : Date? = null

            // If either parse throws, the times not yet parsed are parsed again with dd/MM/yyyy. A
            // time parsed in the first pass stays set.
            var otherDateFormats = false
            try {
                if (params["articlePublishTime"] != null) {
                    publishedDate = SimpleDateFormat(publishTimeFormat).parse(params["articlePublishTime"].toString())
                }
                if (params["articleUpdateTime"] != null) {
                    updatedDate = SimpleDateFormat(updateTimeFormat).parse(params["articleUpdateTime"].toString())
                }
            } catch (e: java.lang.Exception) {
                otherDateFormats = true
            }

            if (otherDateFormats) {
                try {
                    if (publishedDate == null && params["articlePublishTime"] != null) {
                        publishedDate = SimpleDateFormat("dd/MM/yyyy").parse(params["articlePublishTime"].toString())
                    }
                    if (params["articleUpdateTime"] != null) {
                        updatedDate = SimpleDateFormat("dd/MM/yyyy").parse(params["articleUpdateTime"].toString())
                    }
                } catch (e: java.lang.Exception) {
                    // A failure here leaves the affected times null. If the publish time fails,
                    // the update time is not tried again. The page view is still built below.
                    val elements = e.stackTrace
                    System.out.print(elements)
                }
            }

            // Missing keys become empty strings. The title prefers documentTitle over title, and
            // the URL prefers pageUrl over url.
            val pageViewEventBuilder = MPageView.Builder()
                    .email(params["email"] ?: "")
                    .userId(params["userId"] ?: "")
                    .section(params["section"] ?: "")
                    .pageType(params["pageType"] ?: "")
                    .pageNumber(params["pageNumber"] ?: "")
                    .pageTitle(params["documentTitle"] ?: params["title"] ?: "")
                    .author(params["author"] ?: "")
                    .articleId(params["articleId"] ?: "")
                    .pageUrl(params["pageUrl"] ?: params["url"] ?: "")
                    .hierarchy(params["hierarchy"] ?: "")
                    .appName(params["appName"] ?: "")
                    .publication(params["publication"] ?: "")

            // Only times that parsed are set. For example, if the publish time parsed but the
            // update time failed in both passes, only articlePublishTime is set.
            val event = (if (publishedDate != null && updatedDate != null) {
                pageViewEventBuilder
                        .articlePublishTime(publishedDate)
                        .articleUpdateTime(updatedDate)
            } else if (publishedDate != null) {
                pageViewEventBuilder
                        .articlePublishTime(publishedDate)
            } else if (updatedDate != null) {
                pageViewEventBuilder
                        .articleUpdateTime(updatedDate)
            } else {
                pageViewEventBuilder
            }).build()
            // Without a listener the event is built and then dropped.
            if (mListener != null) {

                mListener!!.track(event)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both lifecycle overrides only delegate to the base class.
     */
    override fun onPause(activity: Activity) {
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
    }
}
