/*
 * Draws the app's centered top bar: a remote logo in the middle, an optional left slot that shows
 * either a navigation item or a back button, and an optional right action item. Colors arrive as
 * optional strings and are turned into Compose colors by Util().stringToColor, with theme colors
 * used when a string is null or empty. Each icon slot renders a Glide-loaded image when its
 * tabIcon is a valid URL, and a bundled vector resource otherwise.
 */
package com.sollario.livesdk.navigation

import android.webkit.URLUtil
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.util.Util

/**
 * Stateless composable: every click is passed up through the callbacks, and visibility depends
 * only on displayBackButton, showingTopicSelector and the right item's type.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalGlideComposeApi::class)
@Composable
fun TopActionBar(
    applogo: String?,
    backdropColor: String?,
    buttonColor: String?,
    toolbarHeight: Int,
    showingTopicSelector: Boolean,
    onBackSelectedPressed: () -> Unit,
    displayBackButton: Boolean = false,
    leftNavigationItem: TopNavigationItem? = null,
    rightActionItem: TopNavigationItem? = null,
    onLeftTabClick: (String) -> Unit = {},
    onRightTabClick: (String) -> Unit = {}
) {

    val configuration = LocalConfiguration.current
    // Keyed on the configuration, so the width is read again only when the configuration object
    // changes, for example on rotation.
    val screenWidthDp = remember(configuration) { configuration.screenWidthDp.dp }
    // The bar height is recomputed only when the screen width changes; it sets the outer bar,
    // while toolbarHeight sets only the logo's height.
    val NAV_HEIGHT = remember(screenWidthDp) { Util().calculateAppNavBarHeight(screenWidthDp.value) }

    val toolbarModifier = Modifier
        .height(NAV_HEIGHT)

    // A null or empty backdropColor falls back to the theme background instead of being parsed.
    val toolbackdropColor = if (backdropColor.isNullOrEmpty()) MaterialTheme.colorScheme.background else Util().stringToColor(backdropColor)

    val topAppBarColors = TopAppBarDefaults.centerAlignedTopAppBarColors(
        containerColor = toolbackdropColor,
        titleContentColor = localCustomColorPalette.current.textColor,
    )

    CenterAlignedTopAppBar(
        modifier = toolbarModifier,
        colors = topAppBarColors,
        title = {
            GlideImage(
                model = applogo,
                modifier = Modifier
                    .fillMaxWidth(0.95f)
                    .height(toolbarHeight.dp)
                    .padding(5.dp),
                contentScale = ContentScale.Fit,
                contentDescription = ""
            )
        },
        navigationIcon = {
            if (leftNavigationItem != null && !displayBackButton) {
                // The left item appears only when the back button is not requested; a click
                // reports the item's route, or its type when route is null.
                IconButton(
                    modifier = Modifier.padding(start = 8.dp),
                    onClick = { onLeftTabClick(leftNavigationItem.route ?: leftNavigationItem.type) },
                    content = {
                        if (leftNavigationItem.tabIcon.isNullOrBlank() || URLUtil.isValidUrl(leftNavigationItem.tabIcon) == false) {
                            // Used when tabIcon is blank or not a valid URL, so tabIconResId must
                            // be non-null here or the !! throws. In dark theme the tint is always
                            // the palette's iconTintColor, and buttonColor applies only in light
                            // theme.
                            Icon(
                                ImageVector.vectorResource(leftNavigationItem.tabIconResId!!),
                                "",
                                tint = if (isSystemInDarkTheme()) localCustomColorPalette.current.iconTintColor else if (buttonColor.isNullOrEmpty()) localCustomColorPalette.current.iconTintColor else Util().stringToColor(buttonColor)
                            )
                        } else {
                            // A URL icon is loaded by Glide into a fixed 32dp square.
                            GlideImage(
                                model = leftNavigationItem.tabIcon,
                                modifier = Modifier
                                    .width(32.dp)
                                    .height(32.dp),
                                contentScale = ContentScale.Fit,
                                contentDescription = ""
                            )
                        }
                    }
                )
            } else {
                // With displayBackButton true, the back button replaces any left item; when it is
                // false and there is no left item, the slot stays empty.
                if (displayBackButton) {
                    // The back button calls onBackSelectedPressed directly and reports no route.
                    IconButton(
                        modifier = Modifier.padding(start = 8.dp),
                        onClick = onBackSelectedPressed,
                        content = {
                            Icon(
                                ImageVector.vectorResource(R.drawable.back),
                                "Back",
                                tint = if (isSystemInDarkTheme()) localCustomColorPalette.current.iconTintColor else if (buttonColor.isNullOrEmpty()) localCustomColorPalette.current.iconTintColor else Util().stringToColor(buttonColor)
                            )
                        }
                    )
                }
            }
        },
        actions = {
            val shouldDisplayRightActionItem =
                if (rightActionItem?.type == "topics") {
                    // A "topics" item is shown only while the topic selector is showing; for
                    // example, type "topics" with showingTopicSelector false gives false, while
                    // any other type, or a null item, gives true.
                    showingTopicSelector
                } else true

            // The right item keeps its place in the bar but is invisible when it should not be shown
            val rightActionItemModifier = Modifier
                .alpha(if (!shouldDisplayRightActionItem || displayBackButton) 0f else 1f)

            if (rightActionItem != null) {
                // The click handler repeats the visibility test, so an item hidden through alpha 0
                // still takes space but never fires onRightTabClick.
                IconButton(
                    modifier = rightActionItemModifier
                        .padding(end = 8.dp),
                    onClick = {
                        if (shouldDisplayRightActionItem && !displayBackButton) {
                            // Reports the route, falling back to the item's type when route is
                            // null, the same rule as the left item.
                            onRightTabClick(rightActionItem.route ?: rightActionItem.type)
                        }
                    },
                    content = {
                        if (rightActionItem.tabIcon.isNullOrBlank() || URLUtil.isValidUrl(rightActionItem.tabIcon) == false) {
                            // The same fallback and tint rules as the left icon apply, so
                            // tabIconResId must be non-null here too; this icon also gets 5dp of
                            // padding inside the button.
                            Icon(
                                ImageVector.vectorResource(rightActionItem.tabIconResId!!),
                                "Localized description",
                                modifier = Modifier.padding(5.dp),
                                tint = if (isSystemInDarkTheme()) localCustomColorPalette.current.iconTintColor else if (buttonColor.isNullOrEmpty()) localCustomColorPalette.current.iconTintColor else Util().stringToColor(buttonColor)
                            )
                        } else {
                            // A remote right icon also loads into a 32dp square and has no tint
                            // applied.
                            GlideImage(
                                model = rightActionItem.tabIcon,
                                modifier = Modifier
                                    .width(32.dp)
                                    .height(32.dp),
                                contentScale = ContentScale.Fit,
                                contentDescription = ""
                            )
                        }
                    }
                )
            }
        }
    )
}
