/*
 * Draws a white top app bar with a back arrow on the left and, unless hideButtons is set, a
 * right-aligned row of action icons (audio only when hasAudio, then font, share and bookmark) that
 * forward taps to the caller's callbacks. The bookmark icon keeps its own state: each composition
 * resets it from the bookmarked argument, a tap flips it at once, and the caller gets a lambda
 * that can flip it again to undo that change.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.ui.theme.darkCustomColorsPalette

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomActionBar(
    hideButtons: Boolean = false,
    bookmarked: Boolean = false,
    hasAudio: Boolean = false,
    forceDarkThemeAppBar: Boolean = false,
    backPressed: () -> Unit,
    audioPressed: () -> Unit,
    sharePressed: () -> Unit,
    fontPressed: () -> Unit,
    bookmarkPressed: (() -> Unit) -> Unit,
    scrollBehavior: TopAppBarScrollBehavior? = null
) {
    // Track bookmark state, synced from the caller on every composition
    val isBookmarked = remember { mutableStateOf(false) }
    // This write runs on every recomposition, so a flip made by a tap lasts only until the parent
    // recomposes. For example, a tap turns false into true, but a later recomposition with
    // bookmarked = false sets it back to false.
    isBookmarked.value = bookmarked

    // Handed to bookmarkPressed so the caller can flip the bookmark state back
    val cancelBookmarkAction = remember(isBookmarked) {{isBookmarked.value = !isBookmarked.value}}

    // When forceDarkThemeAppBar is set, the dark palette's icon and text colours are used instead
    // of the ambient LocalCustomColorPalette. The container is white in both branches.
    val colors = if(forceDarkThemeAppBar)
        TopAppBarDefaults.topAppBarColors(
            containerColor = Color.White,
            navigationIconContentColor = darkCustomColorsPalette.iconColor,
            titleContentColor = darkCustomColorsPalette.textColor,
            actionIconContentColor = darkCustomColorsPalette.iconColor
        )
    else
        TopAppBarDefaults.topAppBarColors(
            containerColor = Color.White,
            navigationIconContentColor = LocalCustomColorPalette.current.iconColor,
            titleContentColor = LocalCustomColorPalette.current.textColor,
            actionIconContentColor = LocalCustomColorPalette.current.iconColor
        )

    // Each action icon is followed by this gap, including the last one, so the final icon also
    // sits 16dp in from the end of the row.
    val itemSpacing = 16.dp

    TopAppBar(
        title = {},
        navigationIcon = {
            //Strip back button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                //Back Arrow
                IconButton(onClick = { backPressed() }, modifier = Modifier.size(24.dp)) {
                    // The 24dp size on the enclosing IconButton also limits its tappable area to
                    // 24dp.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "back"
                    )
                }
            }
        },
        actions = {
            //Strip Icons
            if(!hideButtons) {
                // The actions slot is a RowScope, so weight(1f) is allowed here. It lets this row
                // take the remaining width, and Arrangement.End then pushes the icons to the
                // right.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    //Audio
                    if(hasAudio){
                        // The headphones button and its spacer are added only together. Without
                        // audio, the row starts at the font button with the same spacing.
                        ActionBarButton(id = R.drawable.headphones, function = {
                            audioPressed()
                        })
                        Spacer(modifier = Modifier.width(itemSpacing))
                    }

                    //Font
                    ActionBarButton(id = R.drawable.font, function = {
                        fontPressed()
                    })
                    Spacer(modifier = Modifier.width(itemSpacing))

                    //Share
                    ActionBarButton(id = R.drawable.share, function = { sharePressed() })
                    Spacer(modifier = Modifier.width(itemSpacing))

                    //Bookmark
                    val iconId = if (isBookmarked.value) R.drawable.bookmarked else R.drawable.unbookmarked
                    // The state flips before bookmarkPressed runs, so the icon shows the new state
                    // at once. For example, an unbookmarked icon becomes bookmarked on tap; if the
                    // caller then invokes cancelBookmarkAction, it returns to unbookmarked.
                    ActionBarButton(
                        id = iconId,
                        function = {
                            isBookmarked.value = !isBookmarked.value
                            bookmarkPressed(cancelBookmarkAction)
                        }
                    )
                    // This trailing spacer keeps the bookmark icon itemSpacing away from the end
                    // of the row.
                    Spacer(modifier = Modifier.width(itemSpacing))
                }
            }
        },
        colors = colors,
        scrollBehavior = scrollBehavior
    )
}
