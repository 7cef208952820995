/*
 * Composable that shows the delete-all confirmation label: it reads a string resource, passes it
 * through the translation lookup, and draws the result in the displayMedium style.
 */
package com.app.parentapp.screens.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.app.parentapp.R
import com.sollario.livesdk.util.translation.TranslateString

object DataUsageDeleteAllText {
	@Composable
	operator fun invoke(
	) {
		val titleText = stringResource(R.string.ps_data_yes_delete_all)

		val content = TranslateString.getTranslation(titleText)
		// Nothing is drawn when the lookup returns null.
		if (content != null) {

			Text(
				text = content,
				style = MaterialTheme.typography.displayMedium
			)
		}
	}
}
