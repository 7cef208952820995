package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

/**
 * Label of the date picker's cancel button.
 */

internal val datePickerCancelLabel = @Composable { _: RowScope ->
    TranslateString.getTranslation(stringResource(R.string.ps_cancel))?.let { translation ->
        Text(
            translation,
            color = LocalCustomColorPalette.current.inverseTextColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 19.sp,
            )
        )
    }
}
