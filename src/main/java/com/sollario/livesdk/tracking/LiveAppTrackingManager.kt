/*
 * Plugs app-specific tracking into the SDK's tracking manager. It supplies the event-name helper,
 * picks tracking-system builders from the loaded tracking config, and turns article and video data
 * into maps keyed by %NAME% tokens. The article maps are returned to callers, while the video map
 * is passed straight to trackEvent under one fixed name. Edition dates already written as
 * MM/dd/yyyy are kept, and every other date is left to the base class.
 */
package com.sollario.livesdk.tracking

import android.util.Log
import com.sollario.livesdk.R
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.data.model.ArticleCardData
import com.sollario.livesdk.data.model.VideoTrackingEvent
import com.sollario.livesdk.enums.AccessLevelType
import com.sollario.livesdk.tracking.system.AmplitudeTrackingBuilder
import com.sollario.livesdk.tracking.system.ComScoreTrackingBuilder
import com.sollario.livesdk.tracking.system.FirebaseTrackingBuilder
import com.sollario.livesdk.tracking.system.MatherTrackingBuilder
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.sdk.manager.tracking.ITrackingHelper
import com.sollario.timessdk.sdk.manager.tracking.ITrackingSystem
import com.sollario.timessdk.sdk.manager.tracking.ITrackingSystemBuilder
import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingManager
import java.text.SimpleDateFormat
import java.util.Locale

class LiveAppTrackingManager(readerManager : IReaderManager) : SdkTrackingManager(readerManager) {

    /**
     * Each call creates a new helper, which adds the alternative name for article views.
     */
    override fun makeTrackingHelper(): ITrackingHelper {
        return LiveAppTrackingHelper()
    }

    override fun makeTrackingBuilders(): HashMap<String, ITrackingSystemBuilder>? {
        try {
            val trackingBuilders = HashMap<String, ITrackingSystemBuilder>()
            // A null config gives an empty map, not the base result. Types that match none of the
            // four names are skipped, and a repeated type overwrites its entry. Keys always use
            // the fixed spelling, so a type of FIREBASEANALYTICS is stored as firebaseAnalytics.
            mTrackingConfig?.let { config ->
                config.forEach {
                    // Config types are matched case-insensitively
                    when (it.type?.lowercase(Locale.ROOT)) {
                        "amplitudeAnalytics".lowercase(Locale.ROOT) -> {
                            trackingBuilders["amplitudeAnalytics"] = AmplitudeTrackingBuilder()
                        }

                        "firebaseAnalytics".lowercase(Locale.ROOT) -> {
                            trackingBuilders["firebaseAnalytics"] = FirebaseTrackingBuilder()
                        }

                        "comscoreAnalytics".lowercase(Locale.ROOT) -> {
                            trackingBuilders["comscoreAnalytics"] = ComScoreTrackingBuilder()
                        }

                        "Mather".lowercase(Locale.ROOT) -> {
                            trackingBuilders["Mather"] = MatherTrackingBuilder()
                        }
                    }
                }
            }
            return trackingBuilders
        } catch (e: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
        // Reached only when building the map threw, and only after the error has been reported.
        return super.makeTrackingBuilders()
    }

    fun getTrackers(): HashMap<String, ITrackingSystem> {
        // When no trackers exist a fresh empty map is returned, so entries added to it are not
        // kept by the manager.
        return mTrackers ?: hashMapOf()
    }

    fun prepareArticleEventParameters(article: ArticleCardData?): HashMap<String, Any?> {
        // Collect data from article
        val params = article?.let {
            // A null article yields an empty map. The publish date fills five keys, and the author
            // and article id fill two each, so either spelling of a key gets a value. The app name
            // is null when no application is set.
            hashMapOf<String, Any?>(
                "%SHARE_LINK%" to it.shareLink,
                "%UNIQUE_ID%" to it.getFeedUniqueId(),
                "%HEADLINE%" to it.articleHeadline,
                "%BYLINE%" to it.byline,
                "%ARTICLE_ENTITLEMENTS%" to it.entitlements.toString(),
                "%DATE%" to it.publishedDate,
                "%EDDATE%" to it.publishedDate,
                "%ARTICLEUPDATETIME%" to it.publishedDate,
                "%SECTION%" to it.sectionName,
                "%PURCHASE_ARTICLE_ACCESS_LEVEL%" to it.contentAccessLevel,
                "%ARTICLE_AUTHOR%" to it.author,
                "%APPNAME%" to mApplication?.getString(R.string.app_name),
                "%AUTHOR%" to it.author,
                "%ARTICLE_ID%" to it.articleId,
                "%ARTICLEID%" to it.articleId,
                "%PUBLISHED_DATE%" to it.publishedDate,
                "%ARTICLEPUBTIME%" to it.publishedDate,
                "%CATEGORY%" to it.category
            )
        }
        return params ?: hashMapOf()
    }

    /**
     * Builds the same keys as the card overload except %SECTION%, taking the id from uniqueID and
     * every date key from publishDateTime.
     */
    fun prepareArticleEventParameters(meterFreeArticles: Boolean, article: ArticlesItem?, configContentAccessLevel : Map<String, String>? = null): HashMap<String, Any?> {
        // Collect data from article
        val params = article?.let {
            // A null or empty access level becomes an empty string. Otherwise the raw level, the
            // meter flag and the config map go through AccessLevelType.stringValue, and that
            // result goes through enumValue.
            hashMapOf<String, Any?>(
                "%SHARE_LINK%" to it.shareLink,
                "%UNIQUE_ID%" to it.getFeedUniqueId(),
                "%HEADLINE%" to it.headline,
                "%BYLINE%" to it.byline,
                "%ARTICLE_ENTITLEMENTS%" to it.entitlements.toString(),
                "%DATE%" to it.publishDateTime,
                "%EDDATE%" to it.publishDateTime,
                "%PURCHASE_ARTICLE_ACCESS_LEVEL%" to if(!it.contentAccessLevel.isNullOrEmpty()) AccessLevelType.enumValue(AccessLevelType.stringValue(meterFreeArticles, article.contentAccessLevel, configContentAccessLevel)) else "",
                "%ARTICLE_AUTHOR%" to it.author,
                "%AUTHOR%" to it.author,
                "%ARTICLE_ID%" to it.uniqueID,
                "%ARTICLEID%" to it.uniqueID,
                "%PUBLISHED_DATE%" to it.publishDateTime,
                "%ARTICLEPUBTIME%" to it.publishDateTime,
                "%APPNAME%" to mApplication?.getString(R.string.app_name),
                "%CATEGORY%" to it.category,
                "%ARTICLEUPDATETIME%" to it.publishDateTime
            )
        }
        return params ?: hashMapOf()
    }

    /**
     * Every call is sent as video.leave whatever the event was. Completion is 1 only at 100
     * percent or more, so 99.5 gives 0. Started uses the elapsed value truncated to an integer, so
     * 0.4 gives false. All four ad counts are always "0".
     */
    fun videoTracker(event: VideoTrackingEvent) {
        //Set additional parameters
        val trackingParams = hashMapOf<String, Any?>(
            "%VIDEO_ID%" to event.videoId,
            "%VIDEO_TITLE%" to event.videoTitle,
            "%VIDEO_BYLINE%" to event.videoByline,
            "%VIDEO_PERCENTILE%" to event.videoPercent,
            "%VIDEO_COMPLETE%" to if(event.videoPercent >= 100.0) "1" else "0",
            "%VIDEO_TIMEELAPSED%" to event.videoTimeElapsed,
            "%VIDEO_PUBLISHDATE%" to event.videoPublishedDate,
            "%VIDEO_ADSELECTIONCOUNT%" to "0",
            "%VIDEO_STARTED%" to if(event.videoTimeElapsed.toInt() > 0) "true" else "false",
            "%VIDEO_ADCOMPLETIONCOUNT%" to "0",
            "%VIDEO_ADIMPRESSIONCOUNT%" to "0",
            "%VIDEO_ADFAILEDTOLOADCOUNT%" to "0"
        )

        // default video tracker
        trackEvent("video.leave", trackingParams)
    }

    /**
     * The date is parsed and then formatted back with the same pattern, and it is returned
     * unchanged only when both strings match. A single-digit month or day, extra trailing text, or
     * a month above 12 (which the lenient parser rolls over) all fail the match and go to the base
     * class. A string that cannot be parsed throws, is logged as a warning and also goes to the
     * base class.
     */
    override fun getEditionDateFormatForAnalytics(date: String): String {
        try {
            // Keep the date as is if it is already in MM/dd/yyyy form
            val parsedEditionDate = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(date)
            if (parsedEditionDate != null) {
                val formatEditionDate = SimpleDateFormat(
                    "MM/dd/yyyy",
                    Locale.ENGLISH
                ).format(parsedEditionDate)
                if (formatEditionDate == date) {
                    return date
                }
            }
        } catch (e: Throwable) {
            Log.w(this@LiveAppTrackingManager.javaClass.simpleName, "Error: ${e.message}")
        }

        return super.getEditionDateFormatForAnalytics(date)
    }
}
