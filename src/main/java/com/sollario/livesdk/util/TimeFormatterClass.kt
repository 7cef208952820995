package com.sollario.livesdk.util

/** How long ago an article was published ("5 mins ago"), as the article page template shows it. */
class TimeFormatter {
    fun getTimeFromPublishedDate(publishedDate: String): String = getTimeAgo(publishedDate)
}
