/*
 * Stand-in for the Mather analytics SDK's page-view event (com.matheranalytics.listener.tracker.events),
 * which no public registry serves: the event's fields as the app's builder sets them.
 */
package com.matheranalytics.listener.tracker.events

import java.util.Date

class MPageView private constructor(val fields: Map<String, Any>) {

    class Builder {
        private val fields = LinkedHashMap<String, Any>()

        private fun set(name: String, value: Any) = apply { fields[name] = value }

        fun email(value: String) = set("email", value)
        fun userId(value: String) = set("userId", value)
        fun section(value: String) = set("section", value)
        fun pageType(value: String) = set("pageType", value)
        fun pageNumber(value: String) = set("pageNumber", value)
        fun pageTitle(value: String) = set("pageTitle", value)
        fun author(value: String) = set("author", value)
        fun articleId(value: String) = set("articleId", value)
        fun pageUrl(value: String) = set("pageUrl", value)
        fun hierarchy(value: String) = set("hierarchy", value)
        fun appName(value: String) = set("appName", value)
        fun publication(value: String) = set("publication", value)
        fun articlePublishTime(value: Date) = set("articlePublishTime", value)
        fun articleUpdateTime(value: Date) = set("articleUpdateTime", value)

        fun build() = MPageView(fields.toMap())
    }
}
