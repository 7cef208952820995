package com.sollario.livesdk.util

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * An episode's duration as the feeds give it ("00:12:40", "12:40" or a number of seconds) shown as a
 * timer: "12:40", "1:02:03". Text that is none of these (e.g. empty) is shown as it is.
 */
fun formatTime(time: String): String {
    val seconds = time.toLongOrNull()
        ?: time.split(":").fold(0L) { total, part -> total * 60 + (part.toLongOrNull() ?: return time) }
    return (seconds * 1000).milliSecondsToTimer()
}

/** An episode's date as shown: the date the feed's entry was given ("13 December 2026"), or empty. */
fun podcastDateFormatter(formattedDate: String?): String = formattedDate ?: ""

/** An RSS date ("Sun, 13 Dec 2026 06:00:00 GMT") as "13/12/2026"; null when it is not one. */
fun String?.formatToDdMmYyyy(): String? = this?.let {
    runCatching {
        ZonedDateTime.parse(it.trim(), DateTimeFormatter.RFC_1123_DATE_TIME)
            .format(DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH))
    }.getOrNull()
}
