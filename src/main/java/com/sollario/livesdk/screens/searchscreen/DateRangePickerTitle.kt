/*
 * Builds the date range picker's title from the translated resource string, shown as 16 sp text
 * with 16 dp padding.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.util.translation.TranslateString

/**
 * Title of the date range picker.
 */

internal val dateRangePickerTitle = @Composable {
    // A null translation skips the Text, leaving the title slot empty.
    TranslateString.getTranslation(stringResource(R.string.ps_select_date_range))?.let { translation ->
        Text(
            translation,
            modifier = Modifier.padding(16.dp),
            fontSize = 16.sp
        )
    }
}
