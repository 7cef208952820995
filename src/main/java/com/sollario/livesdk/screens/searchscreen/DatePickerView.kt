/*
 * Shows a Material 3 date picker dialog that lets the user pick only dates up to now. On first
 * composition it is seeded from a "yyyy/MM/dd" string. On confirm it passes the current selection,
 * formatted by convertMillisToDate, to onDateSelected and then closes the dialog. The helper at
 * the end turns the incoming string into the UTC milliseconds that the picker state uses.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Typography
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerView(
    onDismiss: () -> Unit,
    date: String? = "",
    onDateSelected: (String?) -> Unit // Returns the selected date
) {
    val datePickerState = rememberDatePickerState(
        selectableDates = object: SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                // Each date is checked by its UTC midnight, so today stays selectable because its
                // midnight is already past, while every later day is blocked.
                return utcTimeMillis <= System.currentTimeMillis()
            }
        }
    )
    // Keyed on Unit, so this runs once; a later change to date does not reseed the picker.
    LaunchedEffect(key1 = Unit) {
        if(!date.isNullOrBlank()) {
            datePickerState.selectedDateMillis = convertDateToMillis(date)
        }
    }
    // Recomputed on each recomposition, so confirm sends the latest selection, or null when no
    // date is picked.
    val selectedDate = datePickerState.selectedDateMillis?.let {
        convertMillisToDate(it)
    }
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onDateSelected(selectedDate)
                onDismiss() }) {
                datePickerConfirmLabel(this)
            }
        },
        dismissButton = {
            Button(onClick = onDismiss) {
                datePickerCancelLabel(this)
            }
        },
        content = {
            val customTypography = Typography(
                headlineLarge = TextStyle(
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp
                ))
            MaterialTheme(typography = customTypography) {
                // With showModeToggle off, only calendar mode is offered, with no switch to text
                // input.
                DatePicker(
                    state = datePickerState,
                    showModeToggle = false
                )
            }
        }
    )
}
private fun convertDateToMillis(date: String?): Long {
    val formatter = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
    // Parsing in GMT gives the UTC midnight the picker expects; the device zone could shift the
    // selection to a neighbouring day.
    formatter.timeZone = TimeZone.getTimeZone("GMT")
    return try {
        formatter.parse(date)?.time ?: 0
    } catch (e: ParseException) {
        // Unparseable input yields 0, the epoch, and that day becomes the preselected date.
        0
    }
}
