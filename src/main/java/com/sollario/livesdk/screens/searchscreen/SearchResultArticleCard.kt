/*
 * Renders one search result as a tappable card that stacks an image, the headline and a bottom row
 * holding the relative publish time and the action buttons. A tap anywhere on the card goes to
 * onArticleTapped, while the share, audio and bookmark callbacks are handed unchanged to
 * CardActions.
 */
package com.sollario.livesdk.screens.searchscreen

import android.util.TypedValue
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
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.getTimeAgo
import com.sollario.livesdk.viewmodels.SearchData

/**
 * bookmarkClicked takes the card data plus a no-argument callback; this composable only forwards
 * it to CardActions.
 */
@Composable
fun SearchResultArticleCard(modifier: Modifier,
                            cardData: SearchData,
                            sharedClicked: (SearchData) -> Unit,
                            audioClicked: (SearchData) -> Unit,
                            bookmarkClicked: (SearchData, () -> Unit) -> Unit,
                            onArticleTapped: (cardData: SearchData) -> Unit) {


    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background, shape = RectangleShape)
            .clickable {
                onArticleTapped(cardData)
            }
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        // takeIf stops get(0) from running on an empty list, so a null list, an empty list or a
        // null first image all yield an empty URL for DisplayImageFromUrl.
        val image = cardData.images?.takeIf { it.isNotEmpty() }?.get(0)?.image ?: ""

        // Aspect ratio of the card image comes from a dimen resource
        val imageRatio = TypedValue()
        // resolveRefs is true so resource references resolve to the final value, which is then
        // read with imageRatio.float; for example, a value of 1.5 makes the image height
        // two-thirds of its width.
        LocalContext.current.resources.getValue(R.dimen.liveSdk_cards_imageRatio, imageRatio, true)


        DisplayImageFromUrl(
            image, modifier = Modifier
                .aspectRatio(imageRatio.float)
                .padding(bottom = 10.dp)
        )


        // A null headline shows as empty text; with no maxLines set, the ellipsis appears only
        // when the available height cuts the text off.
        Text(text = cardData.headline ?: "", modifier = Modifier.padding(bottom = 14.dp), style = MaterialTheme.typography.headlineMedium.copy(
            fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.0.sp, lineHeight = 23.sp
        ), color = LocalCustomColorPalette.current.textColor, overflow = TextOverflow.Ellipsis)



        // As the only weighted child of the Column, this row takes all height left after the image
        // and headline, and Alignment.Bottom keeps its contents at the card's bottom edge.
        Row(modifier = Modifier.fillMaxWidth().weight(2f).padding(top = 16.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {



            Text(text = getTimeAgo(cardData.publishDateTime), style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 13.sp, fontWeight = FontWeight.Normal, letterSpacing = 0.0.sp, lineHeight = 19.sp
            ), color = LocalCustomColorPalette.current.secondaryTextColor, textAlign = TextAlign.Left)


            // The weighted Spacer takes the free width, pushing CardActions to the right end.
            Spacer(modifier = Modifier.weight(2f))

            CardActions(cardData, sharedClicked, audioClicked, bookmarkClicked)

        }



    }
}
