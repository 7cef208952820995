/*
 * Composable for the cancel label: it resolves R.string.cancel, looks up its translation, and
 * renders it with displayMedium typography.
 */
package com.app.parentapp.screens.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.app.parentapp.R
import com.sollario.livesdk.util.translation.TranslateString

object DataUsageCancelText {
	@Composable
	operator fun invoke(
	) {
		val titleText = stringResource(R.string.cancel)

		val content = TranslateString.getTranslation(titleText)
		// A null translation leaves the slot empty instead of showing the raw resource text.
		if (content != null) {
			Text(
				text = content,
				style = MaterialTheme.typography.displayMedium
			)
		}
	}
}
