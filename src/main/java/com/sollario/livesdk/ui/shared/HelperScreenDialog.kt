/*
 * Shows a full-screen, paged run of helper screens from the app config. A close button sits at the
 * top, a horizontal pager fills most of the height, and a row of page dots appears below when
 * there is more than one page. HelperScreens reads the screen list and theme from a remembered
 * copy of the config and sends a tracking event once. It watches the pager's current page to flag
 * the last page, and each HelperScreen receives that flag. Breadcrumbs draws one Breadcrumb dot
 * per page and highlights the current one.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.ThemeSettings
import com.sollario.livesdk.screens.helperscreen.HelperScreen
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.utilities.ColourUtils

import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HelperScreens(
    appConfigState: AppConfig?,
    onClose: () -> Unit,
    subscribeClicked: () -> Unit,
    loginClicked: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Holds the config given at first composition; since remember has no key, a different
    // appConfigState passed on recomposition does not replace it.
    val currentConfig = remember { mutableStateOf<AppConfig?>(appConfigState) }
    val helperScreenViewModel =
        remember { SollaRioSdk.sollaRioSdkContainer.helperScreenViewModelFactory.create() }
    // Keyed on Unit, so the event fires once when this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        helperScreenViewModel.trackHelperScreenEvent()
    }
    var onLastPage by remember { mutableStateOf(false) }
    // Shared by the pages and the dots; stays null if any link in the config chain is null.
    val themeSettings = currentConfig.value?.app?.theme?.helperScreens
    // Starts at page 0 with no offset; a null config or screen list yields zero pages.
    val pagerState = rememberPagerState(0, 0f) {
        currentConfig.value?.app?.helperscreens?.size ?: 0
    }
    // Recomputes onLastPage each time currentPage changes. With 3 pages, reaching page 2 gives 2 +
    // 1 == 3, so the flag becomes true; moving back to page 1 sets it false again.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            onLastPage = (page + 1) == pagerState.pageCount
        }
    }
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 0.1 and 0.9 weights split the column's height between this close row and the
            // pager.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(16.dp)
                    .weight(0.1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                IconButton(
                    onClick = { onClose() },
                    content = { Icon(imageVector = Icons.Filled.Close, contentDescription = null) }
                )
            }
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .weight(0.9f)
                    .background(Color.Black)
            ) { page ->
                if (currentConfig.value != null) {
                    // The entry is looked up by the pager's own page index, so pages map
                    // one-to-one onto the config list.
                    val item =
                        currentConfig.value?.app?.helperscreens?.get(page)
                    val hideLogin =
                        currentConfig.value?.subscriptions?.loginpage?.hidesubscriptions
                    // Launched in the remembered scope because animateScrollToPage suspends and
                    // cannot run directly inside a click lambda.
                    val nextPage: () -> Unit = {
                        scope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    }
                    HelperScreen(
                        themeSettings = themeSettings,
                        item = item,
                        hidesubscriptions = hideLogin,
                        close = { onClose() },
                        nextClicked = nextPage,
                        lastPage = onLastPage,
                        subscribeClicked = subscribeClicked,
                        loginClicked = loginClicked
                    )
                }
            }
            // With one page or none, a fixed 16dp spacer keeps a bottom gap in place of the dots.
            if (pagerState.pageCount > 1) {
                Breadcrumbs(
                    currentPage = pagerState.currentPage,
                    pageCount = pagerState.pageCount,
                    themeSettings = themeSettings
                )
            } else {
                Spacer(
                    Modifier.height(16.dp)
                )
            }
        }
    }
}

@Composable
fun Breadcrumbs(currentPage: Int, pageCount: Int, themeSettings: ThemeSettings?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 52.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A gap follows every dot except the last; with 3 pages this gives dot, gap, dot, gap,
        // dot.
        for (i in 0 until pageCount) {
            Breadcrumb(active = i == currentPage, themeSettings)
            if (i != pageCount - 1) {
                Spacer(modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp))
            }
        }
    }
}

@Composable
fun Breadcrumb(active: Boolean, themeSettings: ThemeSettings?) {
    // Only the active dot can take the theme colour; inactive dots always use the palette.
    val activeColor: Color = if (active) {
        // Dark mode always uses the palette colour, so the configured activeIndicatorColor applies
        // only in light mode and only when it is non-empty.
        if (isSystemInDarkTheme() || themeSettings?.activeIndicatorColor.isNullOrEmpty()) {
            LocalCustomColorPalette.current.activePageColor
        } else {
            Color(
                ColourUtils.convertRgbToColour(
                    themeSettings?.activeIndicatorColor ?: ""
                )
            )
        }
    } else {
        LocalCustomColorPalette.current.inActivePageColor
    }

    // Each dot is an 8dp filled circle with no content.
    Box(
        modifier = Modifier
            .size(8.dp)
            .background(color = activeColor, shape = CircleShape),
        content = {},
        contentAlignment = Alignment.TopStart,
    )
}
