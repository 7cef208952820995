/*
 * Reformats a date string from one SimpleDateFormat pattern to another, returning an empty string
 * when the input cannot be parsed.
 */
package com.sollario.livesdk.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class DateFormatterImpl : DateFormatter {
    override fun formatDate(dateToFormat: String, inputFormat: String, outputFormat: String): String {
        var dateString = ""
        try {
            // The input is read as UTC and written in the device's locale
            val format = SimpleDateFormat(inputFormat, Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            val outputDate = format.parse(dateToFormat)
            if (outputDate != null) {
                // The new formatter uses the default time zone, so the printed time can shift, for
                // example 23:30 UTC prints as 01:30 the next day in a UTC+2 zone.
                dateString = SimpleDateFormat(outputFormat, Locale.getDefault())
                    .format(outputDate)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateString
    }
}
