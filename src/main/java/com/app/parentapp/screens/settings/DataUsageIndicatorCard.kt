/*
 * Composable row that pairs an indeterminate spinner with a translated progress message, both on
 * the theme background colour. The message comes from the translation key clearAppDataIndicator.
 * If that key has no translation, only the spinner and its gap are shown.
 */
package com.app.parentapp.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.util.translation.TranslateString

object DataUsageIndicatorCard {
	@Composable
	operator fun invoke(
	) {
		// wrapContentWidth lets the row shrink to its contents, so its width follows the length of
		// the translated text.
		Row (
			modifier = Modifier
				.wrapContentWidth()
				.background(MaterialTheme.colorScheme.background),

			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.CenterVertically
		) {
			// ------------ indicator
			CircularProgressIndicator(
				Modifier
					.size(28.dp)
					.aspectRatio(1f))
			// A fixed 10 dp gap separates the spinner from the text, and it stays even when the
			// text is absent.
			Spacer(Modifier.width(10.dp))
		// The explicit 16 sp fontSize replaces the size from bodySmall, so the style supplies only
		// its other attributes.
		TranslateString.getTranslation("clearAppDataIndicator")
				?.let { content ->
					Text(
						modifier = Modifier
							.background(MaterialTheme.colorScheme.background)
							.wrapContentSize(Alignment.Center)
							.padding(horizontal = 6.dp, vertical = 6.dp),
						text = content,
						style = MaterialTheme.typography.bodySmall,
						fontSize = 16.sp,
						textAlign = TextAlign.Start
					)
				}
		}



	}
}
