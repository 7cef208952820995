/*
 * Draws a borderless Material 3 text button that is sized only by its text. Three settings work
 * together: minimum touch-target enforcement is turned off for this subtree, the caller's modifier
 * gets a 1.dp minimum size, and content padding is set to zero.
 */
package com.app.parentapp.screens.settings.account

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TextButtonView(displayText: String,
                   modifier: Modifier,
                   textStyle: TextStyle = MaterialTheme.typography.bodySmall,
                   textDecoration: TextDecoration? = TextDecoration.None,
                   onTap: () -> Unit) {
    // Lets the button shrink to its text instead of the minimum touch target size
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        // A nonzero 1.dp minimum placed ahead of TextButton's own defaultMinSize stops that
        // default from applying, because defaultMinSize only fills in a minimum that is still
        // zero.
        TextButton(onClick = onTap, modifier = modifier.defaultMinSize(minWidth = 1.dp, minHeight = 1.dp),
            contentPadding = PaddingValues()) {
            // Passing null for textDecoration keeps whatever decoration textStyle carries, while
            // the default None clears it.
            Text(text = displayText,
                textDecoration = textDecoration,
                style = textStyle)
        }

    }
}
