/*
 * Renders one entry of the settings list as a row that reports taps through a callback. The icon,
 * title and chevron share one color, taken from the optional theme subscriptions or else the
 * custom palette. The title's type style depends on the secondary-font flag.
 */
package com.app.parentapp.screens

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.app.parentapp.R
import com.app.parentapp.viewmodels.SettingsItem
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.appconfig.ThemeSubscriptions
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

// Draws one clickable settings row with its icon, title and chevron, followed by a divider.
@Composable
internal fun Item(
    item: SettingsItem,
    model: SettingsScreenViewModel,
    subscriptions: ThemeSubscriptions?,
    clickAction: (item: SettingsItem) -> Unit
) {
    // This is null whenever subscriptions is null, which sends the color choice below to the
    // palette fallback.
    val cardBoxColor = subscriptions?.cardBoxColor

    // A null or blank value uses the palette's textColor. Otherwise the string goes through
    // Android's parseColor, so "#FF0000" gives red, and a string it does not recognize throws
    // IllegalArgumentException.
    val textColor =
        if (cardBoxColor.isNullOrBlank()) LocalCustomColorPalette.current.textColor else Color(
            AndroidColor.parseColor(cardBoxColor)
        )

    // Only an explicit true selects labelLarge; a null subscriptions object or a false or null
    // flag gives headlineMedium.
    val font = if (subscriptions?.useSecondaryFont == true) {
        MaterialTheme.typography.labelLarge
    } else {
        MaterialTheme.typography.headlineMedium
    }

    Column {
        // clickable comes before padding, so the whole padded area, not just the content, responds
        // to taps.
        Row(
            modifier = Modifier
                .clickable {
                    clickAction(item)
                }
                .padding(horizontal = 8.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A non-empty iconUrl loads the remote image; a null or empty one falls back to the
            // bundled icon chosen by the item's type.
            val rowIconPainter =
                if (item.iconUrl.isNullOrEmpty())
                    getSettingsIcon(item.type)
                else
                    rememberAsyncImagePainter(item.iconUrl)

            // The tint recolors whichever painter was chosen, remote images included, so every
            // icon matches the text color.
            Icon(
                rowIconPainter,
                "",
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .size(25.dp),
                tint = textColor
            )
            if (item.title != null) {
                // weight(1F, true) lets the title take the remaining width, pushing the chevron to
                // the row's end; with no title, the chevron sits right after the icon.
                Text(
                    text = item.title ?: "",
                    modifier = Modifier
                        .weight(1F, true)
                        .padding(horizontal = 6.dp),
                    fontSize = 16.sp,
                    style = font.copy(
                        color = textColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                    )
                )
            }
            // Disclosure indicator
            Icon(
                painter = painterResource(id = R.drawable.ic_chevron_right_black_24dp),
                "",
                tint = textColor
            )
        }
        // Divider
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .background(LocalCustomColorPalette.current.dividerColor)
        )
    }
}
