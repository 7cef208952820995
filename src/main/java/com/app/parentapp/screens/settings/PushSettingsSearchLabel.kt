/*
 * Composable that shows the translated hint for searching push topics as a single light-grey line.
 * Nothing renders when the key searchTopicsPush has no translation.
 */
package com.app.parentapp.screens.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.util.translation.TranslateString

object PushSettingsSearchLabel {
	@Composable
	operator fun invoke(
	) {
		val searchText = TranslateString.getTranslation("searchTopicsPush")
		searchText?.let {
			// The explicit 14 sp fontSize takes precedence over the 10 sp in the copied style.
			// That style still supplies the colour, weight, letter spacing and line height.
			Text(
				text = it,
				fontSize = 14.sp,
				maxLines = 1,
				style = MaterialTheme.typography.labelSmall.copy(
					color = Color.LightGray,
					fontSize = 10.sp,
					fontWeight = FontWeight.Normal,
					letterSpacing = 0.0.sp,
					lineHeight = 19.sp
				)
			)
		}
	}
}
