/*
 * Renders one search result as a tappable card built from an `Edition`. It shows the edition's
 * image on top, then a page label, the optional publication name and the optional `name` line in a
 * column. A tap anywhere on the card passes the same `Edition` back through `onEditionTapped`, and
 * the caller decides what happens next.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.R
import com.sollario.livesdk.network.volley.searchpages.Edition
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl

@Composable
fun SearchResultPageCard(
    modifier: Modifier,
    cardData: Edition,
    onEditionTapped: (Edition) -> Unit,
) {
    // Because the background is applied before `clickable`, the tap ripple draws over the
    // background. Because `fillMaxSize` comes after the caller's modifier, the card fills whatever
    // bounds that modifier leaves.
    Column(
        modifier = modifier
            .background(shape = RectangleShape, color = MaterialTheme.colorScheme.background)
            .clickable { onEditionTapped(cardData) }
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // `aspectRatio(0.81f)` sets no width of its own, so the height follows the width: a
        // 162dp-wide image is 200dp tall. `FillBounds` stretches the image to that box without
        // cropping, so an image with another ratio is distorted.
        DisplayImageFromUrl(
            imageUrl = cardData.imageUrl,
            modifier = Modifier.aspectRatio(0.81f),
            contentScale = ContentScale.FillBounds,
        )
        // The label joins the localized prefix, a space and `pnum` by concatenation, so the prefix
        // always comes before the number whatever the locale.
        Text(
            modifier = Modifier.padding(top = 10.dp),
            text = stringResource(R.string.ps_page) + " " + cardData.pnum,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 19.sp,
                letterSpacing = 0.0.sp
            ),
        )
        // When `pubname` is null, no `Text` is emitted, so its 2dp top gap disappears too.
        cardData.pubname?.let {
            Text(
                modifier = Modifier.padding(top = 2.dp),
                text = it,
                color = Color(0xFF262626),
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 23.sp,
                    letterSpacing = 0.0.sp
                ),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom) {
            cardData.name?.let {
                Text(
                    text = it,
                    color = Color(0xFF646464),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 19.sp,
                        letterSpacing = 0.0.sp,
                    ),
                    textAlign = TextAlign.Left
                )
            }
            // The spacer is the only weighted child, so it takes all the width left after the
            // name, whatever its weight value is.
            Spacer(modifier = Modifier.weight(2f))
        }
    }
}
