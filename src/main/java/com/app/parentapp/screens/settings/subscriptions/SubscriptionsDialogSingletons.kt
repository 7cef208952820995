/*
 * Holds a close icon as a ready-made composable lambda, so subscription dialogs can pass it
 * wherever a slot takes a @Composable () -> Unit.
 */
package com.app.parentapp.screens.settings.subscriptions

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

object SubscriptionsDialogSingletons{
    /**
     * The drawable comes from the SDK's R, not the app's. The tint is read from
     * LocalCustomColorPalette each time the lambda composes, so it follows the palette in effect
     * at the call site.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.icon_material_close),
            contentDescription = "Back",
            modifier = Modifier.size(16.dp),
            tint = LocalCustomColorPalette.current.grayIconColor
        )
    }
}
