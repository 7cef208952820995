/*
 * Draws one rounded tab whose background, text color and font weight all switch on selected, and
 * reports its index through wasClicked when tapped, leaving the caller to decide which tab is
 * selected.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@Composable
fun CustomTab(
    selected: Boolean = false,
    index: Int = 0,
    tabName: String = "",
    wasClicked: (Int) -> Unit,
    textStyle: TextStyle? = null
) {
    // The first padding sits outside the background and leaves a margin around it, while the
    // second pads the label inside it; RoundedCornerShape(50) rounds each corner by half the
    // shorter side, so the ends are fully round.
    val modifier = Modifier
        .height(50.dp)
        .padding(horizontal = 5.dp, vertical = 8.dp)
        .background(
            if (!selected) {
                LocalCustomColorPalette.current.tertiaryColor
            } else {
                MaterialTheme.colorScheme.primary
            }, shape = RoundedCornerShape(50)
        )
        .padding(8.dp)

    // Keyed on wasClicked and index, the remembered lambda is reused across recompositions and
    // rebuilt only when either changes.
    Tab(
        selected = selected,
        onClick = remember(wasClicked, index) { { wasClicked(index) } },
        modifier = modifier,
        text = {
            val textColor = if (selected) {
                LocalCustomColorPalette.current.inverseTextColor
            } else {
                LocalCustomColorPalette.current.textColor
            }
            val localTextStyle = textStyle ?: MaterialTheme.typography.bodyLarge
            val weight = if (selected) {
                // The explicit fontWeight and fixed 12.sp passed to Text take precedence over
                // those fields in textStyle or bodyLarge.
                FontWeight.Bold
            } else {
                FontWeight.Normal
            }
            Text(
                text = tabName,
                color = textColor,
                fontSize = 12.sp,
                fontWeight = weight,
                style = localTextStyle
            )
        }
    )
}
