/*
 * Composable for the bold, centred turn-on-notifications prompt in bodyMedium, with its 16 sp size
 * set directly over the style.
 */
package com.app.parentapp.screens.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.util.translation.TranslateString

object PushSettingsTurnOnText {
	@Composable
	operator fun invoke(
	) {
		// The translation for turnOnNotification is fetched during composition and passed straight
		// to Text, without the null guard used by the other labels.
		Text(
			text = TranslateString.getTranslation("turnOnNotification"),
			fontSize = 16.sp,
			fontWeight = FontWeight.Bold,
			textAlign = TextAlign.Center,
			style = MaterialTheme.typography.bodyMedium
		)
	}
}
