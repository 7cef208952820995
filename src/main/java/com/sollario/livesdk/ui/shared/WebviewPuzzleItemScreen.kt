/*
 * Renders one puzzle as a fixed-height row: the left 70% shows the name, an optional date, a "play
 * now" label and a bookmark icon, and the right 30% shows a cropped thumbnail. A tap anywhere on
 * the row passes the puzzle to clickHandler, while the bookmark icon passes it to
 * bookmarkClickHandler. The row keeps no bookmark state of its own, so the icon changes only when
 * the caller supplies a puzzle with an updated bookmarkStatus.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.convertDateToPuzzler

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun WebviewPuzzleItemScreen(
    puzzle: PuzzleDetails,
    clickHandler: (PuzzleDetails) -> Unit,
    bookmarkClickHandler: (PuzzleDetails) -> Unit,
    showPuzzleDate: Boolean = false
) {

    // The state holds only the first value of the parameter for the life of this composition.
    // Since remember has no key and nothing writes the state, later values passed in are not read.
    val showPuzzleDate = remember { mutableStateOf(showPuzzleDate) }

    // The row is 120dp tall with 8dp padding, so the content area inside it is about 104dp high.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .padding(8.dp)
            .clickable {
                clickHandler(puzzle)
            }
    ) {
        // With fillMaxHeight and SpaceBetween, the name stays at the top and the play-now row sits
        // at the bottom, whether or not the date is shown.
        Column(
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .weight(.7f)
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(8.dp),
        ) {
            Text(
                text = puzzle.name,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )

            if (showPuzzleDate.value) {
                Text(
                    text = puzzle.date.convertDateToPuzzler(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth(),
            ) {
                Text(
                    text = stringResource(id = R.string.ps_play_now),
                    color = LocalCustomColorPalette.current.secondaryTextColor,
                    style = MaterialTheme.typography.bodySmall
                )

                // The icon is chosen from bookmarkStatus at each recomposition. A true value shows
                // the bookmarked drawable and a false value shows the unbookmarked one.
                ButtonIcons(
                    resource = if (puzzle.bookmarkStatus) R.drawable.bookmarked else R.drawable.unbookmarked,
                    width = 24.dp,
                    height = 24.dp
                ) {
                    bookmarkClickHandler(puzzle)
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(.3f),
        ) {
            // When the thumbnail string is empty, no image request is made and this column stays
            // blank.
            if (puzzle.thumbnail.isNotEmpty()) {
                // Loading and failure use the same placeholder colour, so a failed load looks the
                // same as one that is still in progress.
                GlideImage(
                    model = puzzle.thumbnail,
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    loading = placeholder(ColorPainter(LocalCustomColorPalette.current.placeHolderColor)),
                    failure = placeholder(ColorPainter(LocalCustomColorPalette.current.placeHolderColor)),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                )
            }
        }
    }
}
