/*
 * Renders one tappable settings row whose text colour and base text style come from optional theme
 * subscription values, and passes the tapped item back through the callback.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.parentapp.viewmodels.SettingsItem
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.appconfig.ThemeSubscriptions

// A clickable row that shows one settings entry's title in a colour and font
// taken from the subscription theme, falling back to black when no colour is set.
@Composable
fun VersionItem(item: SettingsItem, model: SettingsScreenViewModel, subscriptions: ThemeSubscriptions?, clickAction: (SettingsItem) -> Unit) {
    val cardBoxColor = subscriptions?.cardBoxColor
    // A null subscriptions object, a null colour and an empty or whitespace string all give opaque
    // black, since the 0xff top byte is full alpha.
    val themeColor = if (cardBoxColor.isNullOrBlank()) {
        Color(0xff000000)
    } else {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a
        // non-blank but malformed value fails this composition.
        Color(android.graphics.Color.parseColor(cardBoxColor))
    }
    // The flag is nullable, so it is compared with true; null and false both pick titleMedium.
    val typography = if(subscriptions?.useSecondaryFont == true)
        MaterialTheme.typography.labelLarge
    else
        MaterialTheme.typography.titleMedium

    // clickable comes before padding, so taps on the padded area also count.
    Row(modifier = Modifier
        .clickable(
            onClick = { clickAction.invoke(item) })
        .padding(horizontal = 8.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start) {
            // With no title the row has no text but still takes clicks.
            if (item.title != null) {
                Text(text = item.title!!,
                    modifier = Modifier.weight(1f).padding(horizontal = 6.dp),
                    style = typography.copy(color = themeColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.5.sp)

                )
            }
    }
}
