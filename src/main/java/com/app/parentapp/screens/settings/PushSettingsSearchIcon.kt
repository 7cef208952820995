/*
 * Composable that draws the default Material search icon, tinted with iconTintColor from the
 * custom colour palette provided through a composition local.
 */
package com.app.parentapp.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

object PushSettingsSearchIcon {
	@Composable
	operator fun invoke(
	) {
		// contentDescription is null, so accessibility services treat the icon as decorative.
		Icon(
			imageVector = Icons.Default.Search,
			tint = LocalCustomColorPalette.current.iconTintColor,
			contentDescription = null
		)

	}
}
