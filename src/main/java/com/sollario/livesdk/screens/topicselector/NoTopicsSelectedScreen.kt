/*
 * Shows an empty state that invites the user to follow topics: a circular shadowed icon badge, two
 * centered messages, and a tappable row with a label and an arrow that hands the tap back to the
 * caller. Each message first resolves an Android string resource, then passes it through
 * TranslateString.getTranslation. Any text whose lookup returns null is left out instead of being
 * shown blank. Colors are read from LocalCustomColorPalette.current at each use.
 */
package com.sollario.livesdk.screens.topicselector

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

/**
 * The screen holds no state and never navigates itself; its only effect is invoking followPressed
 * when the follow row is tapped.
 */
@Composable
fun NoTopicsSelectedScreen(followPressed : () -> Unit){

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    )
    {

        // The badge comes first and sits at the top, since the column uses Arrangement.Top rather
        // than centering its content vertically.
        ShadowSample()

        // A null translation skips this Text entirely, so the elements below it move up instead of
        // leaving an empty padded gap.
        TranslateString.getTranslation(stringResource(id=R.string.ps_not_following_any_topics))?.let { 
                notAdd->
            Text(
                modifier = Modifier.padding(16.dp),
                text = notAdd,
                color = LocalCustomColorPalette.current.textColor,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // Same null rule as the heading; this hint uses 14sp against the heading's 18sp.
        TranslateString.getTranslation(stringResource(id=R.string.ps_improve_hint))?.let {
                notAdd->
            Text(
                modifier = Modifier.padding(16.dp),
                text = notAdd,
                color = LocalCustomColorPalette.current.textColor,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // The clickable modifier wraps the whole row, so a tap on either the label or the arrow
        // calls followPressed once.
        Row(
            modifier = Modifier.clickable {
                followPressed()
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        )
        {

            // The padding has no start value, so the label begins at the row's edge; the 8dp end
            // gap separates it from the arrow.
            TranslateString.getTranslation(stringResource(id=R.string.ps_follow_topics))?.let {
                    notAdd->
                Text(
                    modifier = Modifier.padding(top=16.dp,end=8.dp,bottom=16.dp),
                    text = notAdd,
                    color = LocalCustomColorPalette.current.textColor,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 14.sp,
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            Icon(
                modifier = Modifier,
                imageVector = Icons.Default.KeyboardArrowRight,
                contentDescription = "Trailer Icon",
                tint = LocalCustomColorPalette.current.iconTintColor,
            )

        }
    }


}



@Composable
private fun ShadowSample() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {

        // Shadow is applied before background, and with a nonzero elevation it also clips to
        // CircleShape, so the background fills a 100dp circle rather than a square.
        Box(
            modifier = Modifier
                .shadow(elevation = 10.dp, shape = CircleShape)
                .background(LocalCustomColorPalette.current.shadowColor)
                .size(100.dp),
            contentAlignment = Alignment.Center
        ) {
            // A 32dp icon centered in the 100dp box leaves (100 − 32) / 2 = 34dp on each side.
            Icon(
                painter = painterResource(id=R.drawable.playlistadd),
                contentDescription = "",
                modifier = Modifier.size(32.dp),
                tint = LocalCustomColorPalette.current.iconTintColor
            )
        }
    }
}
