package com.sollario.livesdk.util

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Null input gives "". Digits are read as epoch seconds. Other text is parsed, and text that
 * matches no pattern counts as now.
 */
fun getTimeAgo(input: String?): String {
    val currentDateTime = LocalDateTime.now()

    val inputDateTime = input?.toLongOrNull()?.let {
        LocalDateTime.ofInstant(Instant.ofEpochSecond(it), ZoneId.systemDefault())
    } ?: input?.let {
        parseInputDate(it) ?: LocalDateTime.now()
    } ?: return ""

    // Each difference is truncated: 119 seconds is "1 min ago" and 47 hours is "1 day ago". Future
    // times give negative values and show "Just now".
    val timeDifferenceInSeconds = ChronoUnit.SECONDS.between(inputDateTime, currentDateTime)
    val timeDifferenceInMinutes = ChronoUnit.MINUTES.between(inputDateTime, currentDateTime)
    val timeDifferenceInHours = ChronoUnit.HOURS.between(inputDateTime, currentDateTime)
    val timeDifferenceInDays = ChronoUnit.DAYS.between(inputDateTime, currentDateTime)

    return when {
        timeDifferenceInSeconds < 60 -> "Just now"
        timeDifferenceInMinutes < 60 -> "$timeDifferenceInMinutes min${if (timeDifferenceInMinutes != 1L) "s" else ""} ago"
        timeDifferenceInHours < 24 -> "$timeDifferenceInHours hr${if (timeDifferenceInHours != 1L) "s" else ""} ago"
        else -> "$timeDifferenceInDays day${if (timeDifferenceInDays != 1L) "s" else ""} ago"
    }
}

/**
 * Tries patterns in order and returns the first match in device-local time, or null. With
 * "ddMMyyHHmm", "0111221110" is 1 November 2022 11:10.
 */
fun parseInputDate(input: String): LocalDateTime? {
    // Define a list of formatters, starting with the ISO format and moving on to other possibilities
    val formatters = listOf(
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH), // ISO format
        DateTimeFormatter.ofPattern("EEE, d MMMM yyyy H:m:s z", Locale.ENGLISH), // Support for "Tue, 1 November 2022 11:10:35 GMT"
        DateTimeFormatter.ofPattern("EEE, dd MMMM yyyy HH:mm:ss z", Locale.ENGLISH), // Support for "Wed, 01 November 2023 00:00:00 GMT"
        DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH), // Support for "Mon, 18 Sep 2023 16:02:03 GMT"
        DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:m:s z", Locale.ENGLISH), // Support for "Wed, 27 Sep 2023 22:00:0 GMT"
        DateTimeFormatter.ofPattern("ddMMyyHHmm", Locale.ENGLISH),
        DateTimeFormatter.ofPattern("d MMMM yyyy H:m:s z", Locale.ENGLISH), // Support for "1 November 2022 11:10:35 GMT"
        DateTimeFormatter.ofPattern("dd MM yyyy HH:mm:ss z", Locale.ENGLISH), // Support for "27 09 2023 00:00:00 GMT"
        DateTimeFormatter.ofPattern("MMMM dd, yyyy hh:mm a", Locale.ENGLISH), // Support for "November 06, 2023 01:27 PM"
        DateTimeFormatter.ISO_DATE_TIME // Generic ISO date-time formatter
    )


    // Try each formatter in the list until one successfully parses the input
    for (formatter in formatters) {
        // Patterns without a zone fail here. Only that failure is retried as a local time, which
        // is treated as already in the device zone. Any other error moves on to the next pattern.
        try {
            return ZonedDateTime.parse(input, formatter)
                .withZoneSameInstant(ZoneId.systemDefault())
                .toLocalDateTime()
        } catch (e: Throwable) {
            try {
                // Patterns without a zone can only be parsed as a local date-time
                if (e.message?.contains("Unable to obtain ZonedDateTime from TemporalAccessor", false) == true) {
                    return LocalDateTime.parse(input, formatter)
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime()
                }
            }catch (t: Throwable){
                t.toString()
            }
            e.toString()
        }
    }
    return null
}
