/*
 * Turns a date string from one pattern into another, reading the input as UTC and writing it in
 * the device's default time zone, and returns an empty string when the input cannot be parsed.
 */
package com.app.parentapp.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun formatDate(dateToFormat: String, inputFormat: String, outputFormat: String): String {
    return try {
        val inputDateFormat = SimpleDateFormat(inputFormat, Locale.getDefault())
        inputDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val date = inputDateFormat.parse(dateToFormat)

        date?.let {
            val outputDateFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
            outputDateFormat.format(it)
        }.orEmpty()
    } catch (e: ParseException) {
        e.printStackTrace()
        ""
    }
}
