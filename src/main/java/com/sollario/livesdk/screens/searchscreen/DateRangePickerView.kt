/*
 * Shows a dialog for choosing a date range and exchanges the dates as "yyyy/MM/dd" strings. When a
 * start date is passed in, the picker is pre-selected once, with the end defaulting to the start.
 * On each recomposition the picker's UTC millis are turned back into strings. Confirm hands both
 * strings to onDateSelected, filling a missing end with the start, and then dismisses. Days after
 * the current moment cannot be picked.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.Button
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Typography
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@ExperimentalMaterial3Api
@Composable
fun DateRangePickerView(
    onDismiss: () -> Unit,
    startDate: String = "",
    endDate: String = "",
    onDateSelected: (startDate: String?, endDate: String?) -> Unit,
) {
    val dateRangePickerState: DateRangePickerState = rememberDateRangePickerState(
        selectableDates = object : SelectableDates {
            // Picked days arrive as UTC midnight, so today stays selectable all day.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                // Only dates up to the current moment can be selected
                return utcTimeMillis <= System.currentTimeMillis()
            }
        }
    )

    // Keyed on Unit, so this runs once when the dialog enters composition, and later changes to
    // startDate or endDate do not reset the selection.
    LaunchedEffect(key1 = Unit) {
        if (!startDate.isBlank()) {
            val startMilis = convertDateToMillis(startDate)
            // A blank end gives a one-day range, with both ends at the start day.
            val endMilis = if (!endDate.isNullOrBlank())
                convertDateToMillis(endDate) else convertDateToMillis(startDate)
            dateRangePickerState.setSelection(startMilis, endMilis)
        }
    }

    val startDateString = dateRangePickerState.selectedStartDateMillis?.let { convertMillisToDate(it) }
    // This is a var because the confirm handler may replace a missing end with the start before
    // reporting.
    var endDateString = dateRangePickerState.selectedEndDateMillis?.let { convertMillisToDate(it) }

    DatePickerDialog(
        onDismissRequest = { onDismiss() },
        confirmButton =
        {
            Button(onClick = {
                if (endDateString.isNullOrBlank()) endDateString = startDateString
                onDateSelected(startDateString, endDateString)
                onDismiss()
            })
            {
                dateRangePickerConfirmLabel(this)
            }
        },
        dismissButton =
        {
            Button(onClick = { onDismiss() }) {
                dateRangePickerCancelLabel(this)
            }
        },
        content = {
            Column(
                modifier = Modifier.fillMaxHeight(0.8f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only headlineLarge is set here, so the other text styles come from Typography's
                // defaults and not from the surrounding theme.
                MaterialTheme(
                    typography = Typography(
                        headlineLarge = TextStyle(
                            fontWeight = FontWeight.Bold,
                            fontSize = 32.sp,
                            letterSpacing = 0.5.sp
                        )
                    )
                ) {
                    DateRangePicker(
                        state = dateRangePickerState,
                        title = { dateRangePickerTitle() }
                    )
                }
            }
        }
    )
}

// Function to convert date to millis
private fun convertDateToMillis(date: String): Long {
    // Parsing in GMT yields UTC midnight of the given day, which is the form the picker uses for
    // its millis.
    val formatter = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
    formatter.timeZone = TimeZone.getTimeZone("GMT")
    return try {
        // Both an unparsable string and a null parse result become 0, the epoch start.
        formatter.parse(date)?.time ?: 0
    } catch (e: ParseException) {
        0
    }
}

internal fun convertMillisToDate(millis: Long): String {
    val formatter = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
    // The picker reports UTC millis, so format in GMT as convertDateToMillis parses
    formatter.timeZone = TimeZone.getTimeZone("GMT")
    // Formatting in GMT maps the picker's UTC-midnight millis back to the same calendar day.
    return formatter.format(Date(millis))
}
