/*
 * Holds prebuilt composable content blocks for settings screen slots, each rendering one styled
 * label or nothing. Labels come from string resources, and most pass through
 * TranslateString.getTranslation; when that returns null, the block draws nothing. Text colour
 * comes from the current custom colour palette where one is set, otherwise the Text default
 * applies.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.app.parentapp.R
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

internal object ComposableSingletonsSettingsTab {
    /**
     * Shows the manage-subscription label in the inverse text colour, and is omitted when no
     * translation is returned.
     */
    val manageSubscriptionLabel: @Composable RowScope.() -> Unit = {
        TranslateString.getTranslation(stringResource(id = R.string.ps_settings_manage_subscription))?.let {
            Text( text = it, style = MaterialTheme.typography.displayMedium, color = localCustomColorPalette.current.inverseTextColor )
        }

    }
    /**
     * Shows the resource string directly, skipping translation, so it always renders.
     */
    val registerLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.register),
            style = MaterialTheme.typography.displayMedium,
            color = localCustomColorPalette.current.inverseTextColor
        )

    }
    /**
     * Empty content that renders nothing.
     */
    val lambda3: @Composable () -> Unit = {

    }
    val lambda4: @Composable () -> Unit = {

    }
    val yesDeleteMyAccountLabel: @Composable RowScope.() -> Unit = {
        TranslateString.getTranslation(stringResource(id = R.string.ps_settings_yes_delete_my_account))?.let {
            Text( text = it, style = MaterialTheme.typography.displayMedium )
        }

    }
    val cancelLabel: @Composable RowScope.() -> Unit = {
        TranslateString.getTranslation(stringResource(id = R.string.ps_settings_cancel))?.let {
            Text( text = it,
                style = MaterialTheme.typography.displayMedium,
                color = localCustomColorPalette.current.textColor)
        }

    }
}
