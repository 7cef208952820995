/*
 * Shows the translated "okay" string as button text in the display-medium style; the RowScope
 * receiver means it can only be called from a Row's content, such as a button.
 */
package com.sollario.livesdk.screens.datacapture

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.sollario.livesdk.R
import com.sollario.livesdk.util.translation.TranslateString

@Composable
fun RowScope.OkayButtonLabel() {
    // The localized resource text goes through getTranslation, which may return null.
    val text = TranslateString.getTranslation(stringResource(R.string.ps_okay))
    // When the result is null no Text is emitted and the label stays empty.
    text?.let {
        Text(
            it,
            style = MaterialTheme.typography.displayMedium
        )
    }
}
