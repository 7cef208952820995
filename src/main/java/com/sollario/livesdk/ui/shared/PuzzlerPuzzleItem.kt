/*
 * Renders one puzzle as a fixed-height row, with the name, an optional date, a play label and a
 * bookmark icon on the left and a thumbnail on the right. A tap anywhere on the row passes the
 * puzzle to clickHandler, while the bookmark icon passes it to bookmarkClickHandler. The icon
 * image comes from the puzzle's bookmarkStatus, so it changes only after the caller supplies an
 * updated PuzzleItem.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.util.convertDateToPuzzler
import com.sollario.livesdk.util.translation.TranslateString

/**
 * Stateless toward its caller, so each click is reported upward and the caller decides what
 * changes on screen.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PuzzlerPuzzleItem(
    puzzle: PuzzleItem,
    clickHandler: (PuzzleItem) -> Unit,
    bookmarkClickHandler: (PuzzleItem) -> Unit,
    showPuzzleDate: Boolean = false
) {
    // remember has no key, so the first showPuzzleDate value is kept for as long as this item
    // stays in composition. If a caller later passes a different flag, the date's visibility does
    // not change.
    val isDateShown by remember {
        mutableStateOf(showPuzzleDate)
    }
    val cancelBookmarkAction = { }

    // This is evaluated again on every recomposition. For example, a puzzle with bookmarkStatus
    // true shows the bookmarked drawable, and one with false shows the unbookmarked drawable.
    val bookmarkDrawable = if (puzzle.bookmarkStatus) {
        R.drawable.bookmarked
    } else {
        R.drawable.unbookmarked
    }

    // Custom Puzzler item...
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .padding(8.dp)
            .clickable { clickHandler(puzzle) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Puzzle name
            Text(
                text = puzzle.name ?: "",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )

            // When the date is shown but puzzle.date is null, an empty Text still takes up a line.
            if (isDateShown) {
                // Show the puzzle date
                Text(
                    text = puzzle.date?.convertDateToPuzzler() ?: "",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // A fixed 24dp gap separates the title block from the play and bookmark controls. It
            // does not grow or shrink with the 120dp row height.
            Spacer(modifier = Modifier.height(24.dp))

            // Play & Bookmark Item
            Row (
                modifier = Modifier
                    .wrapContentHeight()
                    .wrapContentWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Play
                TranslateString.getTranslation(stringResource(R.string.ps_play_now))?.let {
                    // The label appears only when getTranslation returns a non-null value for the
                    // resource string; otherwise only the bookmark icon is shown.
                    Text(
                        text = it,
                        modifier = Modifier.padding(end = 10.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Bookmark
                ButtonIcons(
                    resource = bookmarkDrawable,
                    height = 24.dp,
                    width = 24.dp,
                    clickEvent = { bookmarkClickHandler(puzzle) }
                )
            }
        }

        // This Spacer is the only weighted child in the outer Row, so it takes all the width left
        // over. That pushes the thumbnail column against the right edge, and the 2f value has no
        // effect relative to the other children.
        Spacer(modifier = Modifier
            .weight(2f))

        // Puzzle thumbnail
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // With a null thumbnail the column stays empty. ContentScale.Inside scales an image
            // down to fit but never scales it up.
            puzzle.thumbnail?.let {
                GlideImage(
                    model = it,
                    contentDescription = "",
                    modifier = Modifier.padding(8.dp),
                    contentScale = ContentScale.Inside
                )
            }
        }
    }
}
