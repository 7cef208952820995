/*
 * Checks DateUtils' date conversions. It reformats text between patterns, round-trips a date
 * through epoch milliseconds, throws ParseException on text that fits no pattern and spells day
 * numbers with English ordinal suffixes.
 */
package com.sollario.readerui.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.ParseException
import java.util.TimeZone

class DateUtilsTest {
    @Test
    fun convertsBetweenPickerPatterns() {
        // With no patterns given, the input is read as yyyy/MM/dd and written as yyyy-MM-dd, and
        // the millisecond round trip below uses the same two forms.
        assertEquals("2024-03-05", DateUtils.formatDateFromToDate("2024/03/05"))
        assertEquals("05.03.2024", DateUtils.formatDateFromToDate("2024-03-05", "yyyy-MM-dd", "dd.MM.yyyy"))
        val millis = DateUtils.convertDateToMillis("2024/03/05")
        assertEquals("2024/03/05", DateUtils.convertMillisToDate(millis))
        assertEquals("2024-03-05", DateUtils.formatDateFromToDate(millis))
    }

    @Test(expected = ParseException::class)
    fun unparseableDateThrows() {
        DateUtils.formatDateFromToDate("5th March")
    }

    @Test
    fun daySuffixes() {
        assertEquals("1st January 1970", DateUtils.convertMillisToDateWithSuffix(0))
        assertEquals("22nd March 2024", DateUtils.formatDate("2024/03/22"))
        // 11, 12 and 13 take th rather than st, nd and rd, while 21 to 23 go back to st, nd and
        // rd.
        assertEquals(listOf("st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd"),
            listOf(1, 2, 3, 4, 11, 12, 13, 21, 22, 23).map { DateUtils.getDayNumberSuffix(it) })
        val zone = TimeZone.getDefault()
        try {
            // In a zone west of UTC, local time at epoch zero is still the previous day, yet the
            // expected text is unchanged, so the suffixed formatter must not follow the default
            // zone; the finally block restores the zone for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            assertEquals("1st January 1970", DateUtils.convertMillisToDateWithSuffix(0))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
