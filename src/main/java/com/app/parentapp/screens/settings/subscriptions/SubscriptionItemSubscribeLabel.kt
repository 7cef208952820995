/*
 * Shows the subscribe label inside a row. The string resource goes through
 * TranslateString.getTranslation, and the result is drawn with displayMedium style in the
 * palette's inverse text colour.
 */
package com.app.parentapp.screens.settings.subscriptions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.app.parentapp.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

object SubscriptionItemSubscribeLabel {
    @Composable
    fun RowScope.Label(){
        // A null translation skips the Text entirely, which leaves the row without a label instead
        // of showing blank text.
        TranslateString.getTranslation(stringResource(R.string.ps_subscribe))?.let {
            Text(
                it,
                style = MaterialTheme.typography.displayMedium,
                color = LocalCustomColorPalette.current.inverseTextColor
            )
        }
    }
}
