/*
 * Composable that wraps DataUsageIndicatorCard in a Material3 Card with 16 dp rounded corners and
 * 16 dp of padding.
 */
package com.app.parentapp.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object DataUsageCardPreview {

	@Composable
	operator fun invoke() {
		// background comes before padding in the chain, so the theme colour also covers the padded
		// area. wrapContentWidth keeps the card only as wide as its indicator row.
		Card(
			modifier = Modifier
				.background(MaterialTheme.colorScheme.background)
				.wrapContentWidth()
				.padding(16.dp),
			shape = RoundedCornerShape(16.dp),
			content = { DataUsageIndicatorCard() }
		)
	}

}
