/*
 * Draws a loading-skeleton article card from bars filled with the theme's placeHolderColor: an
 * image block, a short label, two headline bars and a footer row. No real content is shown.
 * EmptyArticleCard emits its pieces straight into the caller's layout with no wrapping container,
 * so they stack only when the caller is a Column.
 */
package com.sollario.livesdk.ui.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

@Composable
fun EmptyArticleCard() {
    // The inner 200dp box stands in for the image. Its background alone makes it visible, since it
    // has no children.
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .background(LocalCustomColorPalette.current.placeHolderColor)
        ) {


        }

    }
    Spacer(modifier = Modifier.size(8.dp))

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // The single-space text still takes up a full line at 12sp, so the 100dp-wide background
        // shows as a label bar.
        Text(
            text = " ",
            modifier = Modifier
                .width(100.dp)
                .background(LocalCustomColorPalette.current.placeHolderColor),
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
        )

    }
    Spacer(modifier = Modifier.size(8.dp))
    // Padding comes before background here, so the coloured bar is inset 16dp on each side rather
    // than spanning the full width.
    Text(
        text = "",
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp)
            .background(LocalCustomColorPalette.current.placeHolderColor),
        color = LocalCustomColorPalette.current.textColor,
        fontSize = 30.sp,
        style = MaterialTheme.typography.headlineLarge
    )

    // The 16dp side padding is taken from the 170dp width first, leaving a bar 138dp wide. The top
    // padding stays uncoloured, which separates it from the bar above.
    Text(
        text = "",
        modifier = Modifier
            .width(170.dp)
            .padding(start = 16.dp, end = 16.dp, top = 16.dp)
            .background(LocalCustomColorPalette.current.placeHolderColor),
        color = LocalCustomColorPalette.current.textColor,
        fontSize = 30.sp,
        style = MaterialTheme.typography.headlineLarge
    )

    // Together with the next spacer, this leaves a 24dp gap above the footer.
    Spacer(modifier = Modifier.height(8.dp))



    Spacer(modifier = Modifier.height(16.dp))


    // SpaceBetween pushes the text bar to the left edge and the small block to the right edge.
    // Bottom alignment lines up their lower edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .padding(horizontal = 0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        // The 100dp width minus 32dp of padding leaves a 68dp coloured bar.
        Text(
            text = "",
            modifier = Modifier
                .width(100.dp)
                .padding(horizontal = 16.dp)
                .background(LocalCustomColorPalette.current.placeHolderColor),
            color = LocalCustomColorPalette.current.secondaryTextColor,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 19.sp
            )
        )

        Column(
            modifier = Modifier
                .width(24.dp)
                .height(32.dp)
                .padding(horizontal = 16.dp)
                .background(LocalCustomColorPalette.current.placeHolderColor)
        ) {


        }

    }


}



/**
 * Renders the skeleton alone on a white background for the IDE preview.
 */
@Preview(showBackground = true)
@Composable
fun MyPreview() {
    EmptyArticleCard()
}
