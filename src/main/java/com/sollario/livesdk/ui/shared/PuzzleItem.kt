/*
 * Draws one puzzle as a fixed-height list row: a left column with the name, an optional date, a
 * play-now label and a bookmark icon, and a right column with the puzzle's first image. Tapping
 * the row passes the puzzle to clickHandler. Tapping the icon passes the puzzle and a cancel
 * callback to bookmarkClickHandler. The row keeps no bookmark state of its own, so the icon only
 * changes when the caller supplies a puzzle with a different bookmarkStatus.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.Puzzle
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.convertDateToPuzzler
import com.sollario.livesdk.util.translation.TranslateString

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PuzzleItem(
    puzzle: Puzzle,
    clickHandler: (Puzzle) -> Unit,
    bookmarkClickHandler: (Puzzle, () -> Unit) -> Unit, // Pass a function to handle when bookmark event reverts (cancelled)
    showPuzzleDate: Boolean = false
) {

    // remember has no key, so this state keeps the first showPuzzleDate value; passing a different
    // value on a later recomposition does not change whether the date is shown.
    val showPuzzleDateState = remember { mutableStateOf(showPuzzleDate) }

    // Callback handed to the bookmark handler; it does nothing yet
    val cancelBookmarkAction: () -> Unit = {
    }

    // The row is 120dp tall with 8dp padding. Its two columns split the width 0.7 to 0.3 by
    // weight, so on a 360dp-wide row about 240dp goes to the text.
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(120.dp)
        .padding(8.dp)
        .clickable {
            clickHandler(puzzle)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .weight(0.7f)
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // A null name becomes an empty Text, so the column keeps the same children and its
            // SpaceBetween spacing stays the same.
            Text(
                text = puzzle.name ?: "",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                style = MaterialTheme.typography.bodyMedium
            )

            if (showPuzzleDateState.value) {
                // A null date shows as empty text rather than removing the line, so the layout
                // does not shift.
                Text(
                    text = puzzle.date?.convertDateToPuzzler() ?: "",
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Row(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // getTranslation may return null for the play-now string, and in that case no
                // label is drawn.
                val playNowText = TranslateString.getTranslation(stringResource(R.string.ps_play_now))
                playNowText?.let { nonNullText ->
                    Text(
                        text = nonNullText,
                        color = LocalCustomColorPalette.current.secondaryTextColor,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The drawable is chosen only from puzzle.bookmarkStatus, so the icon reflects the
                // bookmark only after the caller supplies an updated puzzle.
                ButtonIcons(
                    resource = if (puzzle.bookmarkStatus) R.drawable.bookmarked else R.drawable.unbookmarked,
                    width = 24.dp,
                    height = 24.dp,
                    clickEvent = {
                        // Call the passed bookmark click handler with callback to cancel if needed
                        bookmarkClickHandler(puzzle, cancelBookmarkAction)

                    }
                )
            }
        }
        // The image column keeps its 0.3 weight even when no image is drawn, so the text column
        // never widens.
        Column(
            modifier = Modifier.weight(0.3f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,

            ) {

            // Null and empty image lists are treated alike and leave this column blank.
            if (puzzle.images.isNullOrEmpty().not()) {
                // Only the first image is used, and its url may still be null even when the list
                // has entries.
                val imageUrl = puzzle.images?.firstOrNull()?.url
                GlideImage(
                    model = imageUrl,
                    contentDescription = "",
                    modifier = Modifier.padding(8.dp),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }

}
