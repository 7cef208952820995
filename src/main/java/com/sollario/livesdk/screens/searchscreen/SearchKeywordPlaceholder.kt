/*
 * Builds the search field's placeholder from the translated resource string, shown as light gray
 * single-line small label text.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.util.translation.TranslateString

/**
 * Single-line placeholder of the search keyword field.
 */

internal val searchKeywordPlaceholder = @Composable {
    // A null translation emits nothing. The direct fontSize of 14 sp overrides the style's 10 sp,
    // because Text merges its own parameters over the style. The style's light gray color still
    // applies, since no color argument is passed.
    TranslateString.getTranslation(stringResource(R.string.ps_search_keyword))?.let { translation ->
        Text(
            translation,
            fontSize = 14.sp,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall.copy(
                color = Color.LightGray,
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 19.sp,
            )
        )
    }
}
