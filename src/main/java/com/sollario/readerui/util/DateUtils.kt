/*
 * Stateless date helpers that format and parse with SimpleDateFormat in Locale.ENGLISH, creating a
 * new formatter on every call. Only convertMillisToDateWithSuffix fixes the time zone to UTC; the
 * rest use the device's default zone.
 */
package com.sollario.readerui.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * A Long is taken as epoch milliseconds, a String is parsed with originalPattern, and any
     * other type formats the current time. An unparseable string makes parse throw ParseException
     * out of this method.
     */
    fun formatDateFromToDate(selectedDate: Any, originalPattern: String = "yyyy/MM/dd" , targetPattern: String= "yyyy-MM-dd"): String {
        val outputFormat = SimpleDateFormat(targetPattern, Locale.ENGLISH)
        return when (selectedDate) {
            is Long -> outputFormat.format(Date(selectedDate))
            is String -> {
                val inputFormat = SimpleDateFormat(originalPattern, Locale.ENGLISH)
                val date = inputFormat.parse(selectedDate)
                date?.let { outputFormat.format(it) } ?: outputFormat.format(Date(System.currentTimeMillis()))
            }
            else -> outputFormat.format(Date(System.currentTimeMillis()))
        }
    }

    fun convertMillisToDateWithSuffix(millis: Long): String {
        // Day and month-year are both formatted in UTC, so the two halves come from the same
        // calendar day.
        val dayFormat = SimpleDateFormat("d", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }  // Use UTC time zone
        val day = dayFormat.format(Date(millis)).toInt()
        val daySuffix = getDayNumberSuffix(day)
        val monthYearFormat = SimpleDateFormat(" MMMM yyyy", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }  // Use UTC time zone

        return "$day$daySuffix" + monthYearFormat.format(Date(millis))
    }

    fun convertMillisToDate(millis: Long,targetPattern: String = "yyyy/MM/dd"): String {
        val dateFormat = SimpleDateFormat(targetPattern, Locale.ENGLISH)
        return dateFormat.format(Date(millis))
    }

    fun convertDateToMillis(selectedDate: String,originalPattern: String = "yyyy/MM/dd"): Long {
        val dateFormat = SimpleDateFormat(originalPattern, Locale.ENGLISH)
        // Returns -1 when parse yields null; malformed text throws ParseException instead.
        return dateFormat.parse(selectedDate)?.time ?: -1
    }

    fun formatDate(dateStr: String?): String {
        val inputFormat = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
        // A null dateStr throws at the !! operator.
        val date = inputFormat.parse(dateStr!!)
        val dayFormat = SimpleDateFormat("d", Locale.ENGLISH)
        val day = dayFormat.format(date!!).toInt()
        val daySuffix = getDayNumberSuffix(day)
        val monthYearFormat = SimpleDateFormat(" MMMM yyyy", Locale.ENGLISH)
        return "$day" + daySuffix + monthYearFormat.format(date)
    }

    fun getDayNumberSuffix(day: Int): String {
        // 11, 12 and 13 are checked first, so they get th. Otherwise the last digit decides: 22 %
        // 10 = 2 gives nd, and 31 gives st.
        return if (day in 11..13) {
            "th"
        } else when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }

    fun getTodayDate(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        return dateFormat.format(Date(System.currentTimeMillis()))
    }
}
