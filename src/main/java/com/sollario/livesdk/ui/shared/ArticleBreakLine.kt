/*
 * Draws a divider and a tappable "View More" label below a section card, handing taps to the
 * caller's callback; passing show as false draws nothing.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

/** The "View More" link under a section card, opening more of that section; nothing when [show] is false. */
@Composable
fun ArticleBreakLine(show: Boolean = true, wasClicked: () -> Unit) {
    // Returning before any composable is emitted leaves no space in the layout for the link.
    if (!show) return
    Column(modifier = Modifier.fillMaxWidth()) {
        HorizontalDivider(color = LocalCustomColorPalette.current.dividerColor)
        // The resource string is passed to getTranslation, and clickable comes before padding so
        // the 8dp above and below the label also take taps.
        Text(
            text = TranslateString.getTranslation(stringResource(R.string.ps_view_more)),
            modifier = Modifier
                .clickable { wasClicked() }
                .padding(vertical = 8.dp),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = LocalCustomColorPalette.current.actionTextColor
        )
    }
}
