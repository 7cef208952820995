/*
 * Draws the search screen's centered top app bar: a translated "search" title, a back icon that
 * calls onClose, and, only when a date picker icon is passed, a date picker button plus a "clear"
 * text while a date filter is applied. Colors come from the optional config header. In light theme
 * a non-empty buttoncolor tints the title and icons and a non-empty backgroundcolor fills the bar.
 * In dark theme, or when a value is blank, theme colors are used. The caller owns all filter
 * state, and the bar only forwards clicks through the three callbacks.
 */
package com.sollario.livesdk.screens.searchscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.R
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.util.translation.TranslateString

/**
 * The opt-in is required because CenterAlignedTopAppBar and TopAppBarDefaults are marked
 * experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreenTopBar(
    config: AppConfig?,
    datePickerIcon: ImageVector? = null,
    isDateFilterApplied: Boolean = false,
    onClose: () -> Unit,
    onClear: () -> Unit,
    onDatePickerClick: () -> Unit
) {
    // A null config or header becomes "", which the isEmpty checks below read as "use the theme
    // color", so stringToColor is only reached with a non-empty string.
    val backgroundColor = config?.header?.backgroundcolor ?: ""
    val buttonColor = config?.header?.buttoncolor ?: ""
    val configuration = LocalConfiguration.current
    // Keyed on the configuration so the width is reread after a rotation or window resize.
    val screenWidth = remember(configuration) { configuration.screenWidthDp.dp }
    // Recomputed only when the width changes; screenWidth.value passes the plain dp count, so a
    // 411 dp wide screen passes 411f.
    val navBarHeight = remember(screenWidth) { Util().calculateAppNavBarHeight(screenWidth.value) }
    // Read once here for the container color, while the content lambdas below call
    // isSystemInDarkTheme again; both read the same system setting.
    val isDarkTheme = isSystemInDarkTheme()

    // The palette's titleContentColor set in colors is overridden inside the title, because the
    // Text is given an explicit color.
    CenterAlignedTopAppBar(
        title = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // A null translation leaves the title area empty while the bar, back button and
                // actions still render.
                TranslateString.getTranslation("search")?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .padding(4.dp),
                        style = MaterialTheme.typography.bodyLarge,
                        color = if (isSystemInDarkTheme())
                            MaterialTheme.colorScheme.primary
                        else {
                            // In dark theme the configured button color is ignored entirely, so
                            // only light theme can show a brand color here.
                            if (buttonColor.isEmpty()) MaterialTheme.colorScheme.primary else
                                Util().stringToColor(buttonColor)
                        },
                        textAlign = TextAlign.Center
                    )
                }
            }
        },
        modifier = Modifier.height(navBarHeight),
        navigationIcon = {
            IconButton(
                onClick = onClose,
                modifier = Modifier.padding(start = 8.dp)
            ) {
                // Uses the same precedence as the title, but the fallback is the custom palette's
                // iconTintColor instead of colorScheme.primary.
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.back_arrow),
                    contentDescription = "Back Arrow",
                    tint = if (isSystemInDarkTheme()) LocalCustomColorPalette.current.iconTintColor else {
                        if (buttonColor.isEmpty()) LocalCustomColorPalette.current.iconTintColor else
                            Util().stringToColor(
                                buttonColor
                            )
                    }
                )
            }
        },
        actions = {
            if (datePickerIcon != null) {
                // Composed only when datePickerIcon is non-null, so with the default null the
                // action slot stays empty and neither onClear nor onDatePickerClick can be
                // triggered.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    if (isDateFilterApplied) {
                        // The key passed here is the resolved string resource text, not a fixed
                        // key like "search". A null result hides the clear action even while a
                        // filter is applied.
                        TranslateString.getTranslation(stringResource(R.string.clear))?.let { clearString ->
                            Text(
                                text = clearString,
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .padding(start = 20.dp)
                                    .clickable(onClick = onClear),
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Normal,
                                    letterSpacing = 0.sp,
                                    lineHeight = 17.sp
                                ),
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    // Let the date picker button shrink below the default minimum touch target size
                    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                        // The end padding of 8 dp mirrors the back button's start padding of 8 dp,
                        // keeping both edge icons the same distance from the screen edges.
                        IconButton(
                            onClick = onDatePickerClick,
                            modifier = Modifier.padding(end = 8.dp)
                        ) {
                            // The tint follows the same dark theme, empty buttoncolor, and
                            // configured-color order as the back arrow, so both icons always
                            // match.
                            Icon(
                                imageVector = datePickerIcon,
                                contentDescription = "Date picker",
                                tint = if (isSystemInDarkTheme()) LocalCustomColorPalette.current.iconTintColor else
                                    if (buttonColor.isEmpty()) LocalCustomColorPalette.current.iconTintColor else
                                        Util().stringToColor(
                                            buttonColor
                                        )
                            )
                        }
                    }
                }
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            titleContentColor = LocalCustomColorPalette.current.textColor,
            containerColor = if (isDarkTheme)
                MaterialTheme.colorScheme.background
            else if (backgroundColor.isEmpty()) MaterialTheme.colorScheme.background else
                Util().stringToColor(backgroundColor)
        )
    )
}
