/*
 * Renders one row with two Material 3 buttons: the first shows the caller's date text beside a
 * calendar icon, the second is labelled "Daily". Both buttons invoke the same onDateChangedClicked
 * callback, so the caller cannot tell which one was pressed. The composable keeps no state of its
 * own and redraws whenever the caller recomposes it with a new string. Colours come from the
 * custom palette read through localCustomColorPalette and from the Material colour scheme.
 */
package com.sollario.livesdk.screens.puzzles

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.localCustomColorPalette

/**
 * The dateString is shown exactly as given, with no formatting; an empty string leaves only the
 * icon inside the first button.
 */
@Composable
fun DateHeader(
    dateString: String,
    onDateChangedClicked: () -> Unit
) {
    // The row has a 16dp start inset but only a 5dp end inset, and the buttons keep their content
    // width instead of stretching across it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 5.dp, end = 5.dp, bottom = 1.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // With minHeight lowered to 10dp, this button's height comes from its content: the 22dp
        // icon or the text line, whichever is taller, plus 12dp of vertical padding.
        Button(
            onClick = {
                onDateChangedClicked.invoke()
            },
            colors = ButtonDefaults.buttonColors(containerColor = localCustomColorPalette.current.tertiaryColor),
            modifier = Modifier
                .wrapContentSize()
                .defaultMinSize(minWidth = ButtonDefaults.MinWidth, minHeight = 10.dp),
            contentPadding = PaddingValues(
                start = 10.dp,
                top = 6.dp,
                end = 10.dp,
                bottom = 6.dp
            )
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.calender_icon),
                    contentDescription = "Calendar",
                    modifier = Modifier.size(22.dp),
                    tint = localCustomColorPalette.current.inverseWhiteColor
                )
                Spacer(modifier = Modifier.width(5.dp)) // Add some space between the icon and text
                // The explicit 12sp fontSize overrides the size in headlineSmall, while the style
                // still supplies its other attributes, such as weight and line height.
                Text(
                    text = dateString,
                    color = localCustomColorPalette.current.textColor,
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.headlineSmall
                )
            }
        }

        Spacer(modifier = Modifier.width(10.dp))

        // This button's height is pinned to 34dp whatever its content, and it fires the same
        // callback as the date button.
        Button(
            onClick = {
                onDateChangedClicked.invoke()
            },
            modifier = Modifier
                .wrapContentSize()
                .defaultMinSize(minWidth = ButtonDefaults.MinWidth, minHeight = 34.dp)
                .height(34.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            contentPadding = PaddingValues(
                start = 10.dp,
                top = 6.dp,
                end = 10.dp,
                bottom = 6.dp
            ),
            content = {
                Text(text = "Daily")
            }
        )

    }
}
