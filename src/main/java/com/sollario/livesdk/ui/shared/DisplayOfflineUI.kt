/*
 * Shows a full-screen offline notice: a no-wifi icon, a title, an explanatory message and a
 * full-width retry button, stacked and centred in a padded column. Colours come from
 * LocalCustomColorPalette and the Material theme, and every visible string goes through
 * TranslateString.getTranslation before display. The optional config only picks the button's text
 * style, and the optional callback is the only thing a tap runs.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

@Composable
fun DisplayOfflineUI(config: AppConfig? = null, onClick: (() -> Unit)? = null) {
    // The safe-call chain turns a null config, or any null link in it, into false, so the default
    // is the titleMedium style.
    val useSecondaryFont = config?.app?.theme?.themesettings?.useSecondaryFont == true

    // Whichever style is chosen, its font size and line height are replaced at the button text
    // below, so only its other attributes carry over.
    val buttonTextStyle = if (useSecondaryFont) MaterialTheme.typography.labelLarge
    else MaterialTheme.typography.titleMedium

    Column(
        modifier = Modifier
            .padding(10.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.offline_no_wifi),
            contentDescription = "no wifi",
            modifier = Modifier.size(120.dp),
            tint = LocalCustomColorPalette.current.inverseWhiteColor
        )

        Spacer(modifier = Modifier.height(10.dp))

        // The localized resource text is passed to getTranslation rather than shown directly.
        Text(
            text = TranslateString.getTranslation(stringResource(R.string.ps_offline_message_title)),
            color = LocalCustomColorPalette.current.textColor,
            fontSize = 30.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineLarge
        )

        Spacer(modifier = Modifier.height(14.dp))

        Text(
            text = TranslateString.getTranslation(stringResource(R.string.ps_offline_message_no_internet)),
            color = LocalCustomColorPalette.current.uniqueBlackColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )


        // With a null callback the button stays enabled and clickable but does nothing.
        Button(onClick = {
            if (onClick != null) {
                onClick()
            }
        }, modifier = Modifier.fillMaxWidth(), shape = RectangleShape, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) {
            // Here a literal key is translated instead of a string resource; 19.6.sp is 1.4 times
            // the 14.sp font size.
            Text(text = TranslateString.getTranslation("tapToRetry"), color = Color.White, style = buttonTextStyle.copy(fontSize = 14.sp, lineHeight = 19.6.sp))
        }


    }
}
