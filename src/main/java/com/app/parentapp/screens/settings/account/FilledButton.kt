package com.app.parentapp.screens.settings.account

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * The account and subscription screens' button: a filled button with its label in the given
 * style (no label when the text is null).
 */
@Composable
fun FilledButton(
    text: String?,
    modifier: Modifier,
    colors: ButtonColors,
    textStyle: TextStyle,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    onClick: () -> Unit
) {
    Button(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(2.dp), colors = colors, contentPadding = contentPadding) {
        text?.let { Text(text = it, style = textStyle) }
    }
}
