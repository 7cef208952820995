/*
 * Draws a compact, pill-shaped snackbar with a translated message and a translated, underlined
 * cancel label that calls onDismiss when tapped. The isRtl flag sets the layout direction of the
 * content, which mirrors the row so the message sits at the start side and the cancel label at the
 * far end in either direction.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.util.translation.TranslateString

@Composable
fun CustomSnackBar(
    drawableRes: Int? = null,
    message: String = "",
    isRtl: Boolean = false,
    containerColor: Color = Color.Black,
    textColor: Color = Color.White,
    onDismiss: () -> Unit,
) {
    // Width is fixed at 220dp, so the message and the cancel label share that width, and the 53dp
    // corner radius rounds the container into a pill.
    Snackbar(
        modifier = Modifier
            .width(220.dp)
            .padding(bottom = 20.dp),
        shape = RoundedCornerShape(53.dp),
        containerColor = containerColor,
        contentColor = textColor
    ) {
        // Setting the layout direction here, instead of inheriting it, makes Arrangement.Start and
        // the start and end paddings below follow isRtl alone.
        CompositionLocalProvider(
          value = LocalLayoutDirection provides if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
        ) {
            // In LTR the cancel label gets 5dp of end padding, and in RTL it gets none.
            val buttonPadding = if (isRtl) Modifier.padding(start = 0.dp) else Modifier.padding(end = 5.dp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When getTranslation returns null, the message Text is skipped and the row holds
                // only the spacer and the cancel label.
                TranslateString.getTranslation(message)?.let {
                    Text(
                        modifier = Modifier.wrapContentWidth(),
                        text = it,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        fontSize = 12.sp,
                    )
                }
                // The weighted spacer takes all leftover width, which pushes the cancel label to
                // the end edge.
                Spacer(modifier = Modifier.weight(1f))
                // The label's resource string goes through the same translation lookup, and a null
                // result leaves no tappable dismiss control.
                TranslateString.getTranslation(stringResource(id = R.string.ps_cancel))?.let {
                    Text(
                        modifier = buttonPadding
                            .wrapContentWidth()
                            .clickable { onDismiss() },
                        text = it,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Normal
                        ),
                        fontSize = 12.sp,
                        textDecoration = TextDecoration.Underline,
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun CustomSnackBarPreview() {
    // Renders with the default black container, white text and LTR layout.
    CustomSnackBar(message = "test message", onDismiss = {})
}
