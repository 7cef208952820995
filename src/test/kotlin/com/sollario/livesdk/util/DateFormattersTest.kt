/*
 * Checks the date helpers with the default zone pinned to Europe/Paris and the locale to English,
 * restoring both after each test. Covered are formatDate from DateFormatterImpl and from the app's
 * utilities, getTimeAgo and parseInputDate.
 */
package com.sollario.livesdk.util

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.LocalDateTime
import java.util.Locale
import java.util.TimeZone
import com.app.parentapp.utils.formatDate as appFormatDate

@RunWith(RobolectricTestRunner::class)
class DateFormattersTest {
    /**
     * JUnit creates a new instance for each test, so these fields hold the defaults in force
     * before that test, and tearDown puts them back.
     */
    private val zone = TimeZone.getDefault()
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
        Locale.setDefault(Locale.ENGLISH)
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    @Test
    fun formatDateReadsUtcAndWritesDeviceZone() {
        val formatter: DateFormatter = DateFormatterImpl()
        // The input is read as UTC and written in the device zone: 10:30 UTC on 5 March is 11:30
        // in Paris, at UTC+1 in winter.
        assertEquals("05 Mar 2024 11:30", formatter.formatDate("2024-03-05T10:30:00", "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm"))
        assertEquals("05 Mar 2024 11:30", appFormatDate("2024-03-05T10:30:00", "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm"))
        // Text that does not match the input pattern gives an empty string from both versions.
        assertEquals("", formatter.formatDate("yesterday", "yyyy-MM-dd", "dd MMM"))
        assertEquals("", appFormatDate("yesterday", "yyyy-MM-dd", "dd MMM"))
    }

    @Test
    fun formatDateReadsEnglishNamesWhateverTheDeviceLanguage() {
        Locale.setDefault(Locale.FRANCE)
        // With a French default locale the SDK version still reads the English month name; the app
        // version gives an empty string for the same input.
        assertEquals("05/03/2024", DateFormatterImpl().formatDate("5 March 2024", "d MMMM yyyy", "dd/MM/yyyy"))
        assertEquals("", appFormatDate("5 March 2024", "d MMMM yyyy", "dd/MM/yyyy"))
    }

    @Test
    fun timeAgoTruncatesEachUnit() {
        // getTimeAgo takes epoch seconds as a string.
        val now = Instant.now().epochSecond
        assertEquals("", getTimeAgo(null))
        assertEquals("Just now", getTimeAgo("${now - 30}"))
        // 119 s is 1 min 59 s, which truncates to 1 min.
        assertEquals("1 min ago", getTimeAgo("${now - 119}"))
        assertEquals("5 mins ago", getTimeAgo("${now - 300}"))
        assertEquals("1 hr ago", getTimeAgo("${now - 3600}"))
        // 47 h truncates to 1 day, not 2.
        assertEquals("1 day ago", getTimeAgo("${now - 47 * 3600}"))
        assertEquals("3 days ago", getTimeAgo("${now - 3 * 86400}"))
        // A time in the future and text that is not a number both give "Just now".
        assertEquals("Just now", getTimeAgo("${now + 3600}"))
        assertEquals("Just now", getTimeAgo("not a date"))
    }

    @Test
    fun parseInputDateTriesEachPatternAndConvertsZones() {
        // A compact day-month-year-hour-minute string, read with no zone change.
        assertEquals(LocalDateTime.of(2022, 11, 1, 11, 10), parseInputDate("0111221110"))
        // GMT is moved into Paris time: UTC+1 in November, so 11:10:35 becomes 12:10:35. In
        // September it is UTC+2, so 16:02:03 becomes 18:02:03.
        assertEquals(LocalDateTime.of(2022, 11, 1, 12, 10, 35), parseInputDate("Tue, 1 November 2022 11:10:35 GMT"))
        assertEquals(LocalDateTime.of(2023, 9, 18, 18, 2, 3), parseInputDate("Mon, 18 Sep 2023 16:02:03 GMT"))
        // With no zone the time is kept, and 01:27 PM reads as 13:27.
        assertEquals(LocalDateTime.of(2023, 11, 6, 13, 27), parseInputDate("November 06, 2023 01:27 PM"))
        // Text that matches none of the patterns gives null.
        assertNull(parseInputDate("soon"))
    }
}
