package com.app.parentapp.activities

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.app.parentapp.screens.AppCodeScreen
import com.app.parentapp.ui.theme.ParentAppTheme

// Screen content hosted by the activity: themed white surface around the app code screen.
internal val appCodeContent: @Composable () -> Unit = {
    ParentAppTheme {
        Surface(color = Color.White) {
            AppCodeScreen()
        }
    }
}

/**
 * The preview wraps the screen in the theme only, without the white Surface used by
 * appCodeContent.
 */
@Preview
@Composable
fun DefaultPreview() {
    ParentAppTheme {
        AppCodeScreen()
    }
}
