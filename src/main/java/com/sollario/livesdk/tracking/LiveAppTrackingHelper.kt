/*
 * Maps the article-view event name to one extra tracking name and leaves every other name to the
 * base helper.
 */
package com.sollario.livesdk.tracking

import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingHelper

open class LiveAppTrackingHelper : SdkTrackingHelper() {

    override fun translateEventNameToAlternative(eventName: String?): ArrayList<String> {
        try {
            val alternativeTracking = arrayListOf<String>()
            // Matching is exact and case-sensitive. A null name fails the check and leaves the
            // list empty, so it reaches the base helper, as does any thrown error.
            if (eventName?.equals("com.sollario.articleView") == true) {
                alternativeTracking.add("screen.Article.ArticleView")    //Use ours as an alternative
            }
            alternativeTracking.trimToSize()
            if (alternativeTracking.size > 0) {
                return alternativeTracking
            }
        } catch (e: Throwable){
            e.printStackTrace()
        }
        return super.translateEventNameToAlternative(eventName)
    }
}
