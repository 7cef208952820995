/*
 * Draws a Material 3 top app bar for a web-view puzzle: a back button, up to two title lines, and
 * a bookmark toggle whose icon follows puzzle.bookmarkStatus. It holds no state of its own. The
 * caller flips the bookmark in bookmarkPressed and recomposes with the updated puzzle. The caller
 * also supplies the scroll behaviour that lets the bar react to the page's scrolling.
 */
package com.sollario.livesdk.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.PuzzleDetails
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/** The web-view puzzle page's top bar: back, the page's heading and subheading, and the puzzle's bookmark. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebviewPuzzleTopBar(
    puzzle: PuzzleDetails,
    heading: String?,
    subHeading: String?,
    scrollBehavior: TopAppBarScrollBehavior,
    bookmarkPressed: () -> Unit
) {
    // The dispatcher is null when the composition provides no owner; the back button then does
    // nothing.
    val backPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // The bar's background and title colours come from the theme's background and the custom
    // palette instead of the bar's defaults.
    TopAppBar(
        title = {
            Column {
                // A null heading or subheading leaves out its line, so with both null the title
                // area is empty.
                heading?.let { Text(text = it, style = MaterialTheme.typography.titleMedium) }
                subHeading?.let { Text(text = it, style = MaterialTheme.typography.bodySmall) }
            }
        },
        navigationIcon = {
            IconButton(onClick = { backPressedDispatcher?.onBackPressed() }) {
                WebviewPuzzleTopBarBackIcon()
            }
        },
        actions = {
            IconButton(onClick = bookmarkPressed) {
                // The icon is chosen from the puzzle passed in, so it changes only when the caller
                // recomposes with a puzzle carrying the new flag.
                Icon(
                    painter = painterResource(if (puzzle.bookmarkStatus) R.drawable.bookmarked else R.drawable.unbookmarked),
                    contentDescription = stringResource(R.string.bookmark),
                    tint = LocalCustomColorPalette.current.iconColor
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background,
            titleContentColor = LocalCustomColorPalette.current.textColor
        ),
        scrollBehavior = scrollBehavior
    )
}
