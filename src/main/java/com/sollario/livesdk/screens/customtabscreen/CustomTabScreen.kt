/*
 * Shows a row of tabs above a horizontal pager, where the view model turns the given json into tab
 * items and each page shows either a WebView or a feed. The pager's current page is copied into
 * pos, which drives the tab row's selection. Tapping a tab animates the pager to that page. The
 * tab row appears only after the app config is fetched and uses the handset or tablet row. Its
 * indicator is a line sized to the width measured from each tab's text.
 */
package com.sollario.livesdk.screens.customtabscreen

import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.TabItems
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.screens.livescreen.FeedPage
import com.sollario.livesdk.ui.shared.CustomScrollableTabRow
import com.sollario.livesdk.ui.shared.TabRowDefaults as CustomTabRowDefaults
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.util.Util
import kotlinx.coroutines.launch

@Composable
fun CustomTabScreen(guid: String?, json: String?, navController: NavHostController, startPage: Int = 0) {

    // The model is kept with remember, so it survives recomposition but is created anew whenever
    // this composable leaves and re-enters composition.
    val model = remember { SollaRioSdk.sollaRioSdkContainer.customTabScreenViewModelFactory.create() }
    val state = model.tabs.observeAsState()
    val appConfigReady = model.appConfigFetched.collectAsState()
    // Holds the page shown as selected in the tab row and whose tab text is bold.
    val pos = remember { mutableIntStateOf(0) }
    val savedSelectedIndex = rememberSaveable { mutableIntStateOf(0) }
    val savedPreviousSectionIndex = rememberSaveable { mutableIntStateOf(0) }

    // A constant key runs this once each time the screen enters composition; json is passed on
    // even when null.
    LaunchedEffect(true) {
        model.createTabs(json)
    }

    // Nothing is drawn until the tabs LiveData holds a list.
    if(state.value != null) {

        // The page count lambda reads the list on each call, so the pager follows later changes to
        // its size.
        val pagerState = rememberPagerState(initialPage = startPage) { state.value?.size ?: 0 }

        // The flow emits whenever currentPage changes, including during a swipe, so the tab
        // selection follows swipes as well as tab taps.
        LaunchedEffect(key1 = pagerState) {
            snapshotFlow { pagerState.currentPage }.collect { page ->
                pos.intValue = page
            }
        }

        val coroutineScope = rememberCoroutineScope()

        // pos is also updated by the collector as the page changes during the animation; setting
        // it after the animation ends makes it equal the tapped index, so tapping tab 3 from tab 0
        // leaves pos at 3.
        val tabSelected : (index : Int) -> Unit = { index ->
            coroutineScope.launch {
                pagerState.animateScrollToPage(index)
                pos.intValue = index
            }
        }

        Column {

            // takeIf gives null until appConfigFetched turns true, so the pager can show before
            // the tab row does.
            val appConfig = model.appConfig.takeIf { appConfigReady.value }
            if (appConfig != null) {
                tabs(pos.intValue, state, appConfig, tabSelected)
            }

            // Pages write this flag while they are composed, and the pager reads it on the next
            // recomposition.
            val canScroll = remember { mutableStateOf(true) }

            HorizontalPager(state = pagerState, userScrollEnabled = canScroll.value) { page ->

                val type = state.value!![page].type
                if (type == "webview")
                {
                    // Set while the current page is being composed, so swiping follows the type of
                    // the current page. A webview page turns swiping off; a feed page or an unknown
                    // type turns it back on.
                    if (page == pagerState.currentPage) canScroll.value = false
                    // The factory builds one WebView for the page. The update block runs on first
                    // composition and again when state it reads changes, calling loadUrl again. A
                    // null url leaves the view empty.
                    AndroidView(factory = { context -> WebView(context) },
                        modifier = Modifier
                            .clip(RectangleShape)
                            .fillMaxSize(),
                        update = { webView ->
                            state.value!![page].data.url?.let { url -> webView.loadUrl(url) }
                        }
                    )
                }
                else if(type == "feed")
                {
                    if (page == pagerState.currentPage) canScroll.value = true

                    val feedguid = state.value!![page].data.feedguid
                    // The callback builds the article route from slash-separated segments. The
                    // string-templated section values are encoded with Uri.encode, so a null
                    // becomes the text null. A blank uniqueId is replaced by a single space, so
                    // its segment is not empty. articleGuid and feedguid are inserted without
                    // encoding.
                    FeedPage(
                        feedGuid = feedguid,
                        sectionName = state.value!![page].data.sectionname
                    ) { uniqueId, articleGuid, feedguid, index, section, subsection, sectionname, category ->
                        navController.navigate(Screens.ArticleScreen.route + "/" + articleGuid + "/" + feedguid + "/" + index + "/" + Uri.encode("$section") + "/" + Uri.encode("$subsection") + "/" + Uri.encode("$sectionname") + "/" + Uri.encode("$category") + "/" + uniqueId.ifBlank { " " } + "/" + "Navigation")
                    }
                }
                else
                {
                    if (page == pagerState.currentPage) canScroll.value = true
                }
            }
        }
    }

}



/**
 * Picks the ribbon colours from the theme and app config, then builds the handset or tablet tab
 * row with the same tabs and an indicator placed at tabPositions[currentPage].
 */
@Composable
fun tabs(currentPage: Int, tabItems: State<List<TabItems>?>, appConfig: AppConfig, tabSelected: (Int) -> Unit) {

    // Create Mutable Float State for each string
    val textWidths = remember(tabItems.value?.size) {
        // There is one width slot per tab, sized from the list whenever its size changes. A
        // slot stays 0 until its Text has been laid out, so the indicator has no width on the
        // first frame.
        tabItems.value!!.map { mutableFloatStateOf(0f) }
    }

    // These defaults are replaced below when inverted ribbon colours apply.
    var backgroundColor = MaterialTheme.colorScheme.background

    var textColor = localCustomColorPalette.current.textColor

    var indicatorColor: Color = MaterialTheme.colorScheme.primary

    // Inverted ribbon colours (light theme only)
    if(!isSystemInDarkTheme() && appConfig.app?.theme?.useinvertedribboncolors == true)
    {
        backgroundColor = MaterialTheme.colorScheme.primary
        textColor = localCustomColorPalette.current.inverseTextColor
        indicatorColor = Color.White
    }

    // Both branches pass the same colours, height and tabs; they differ only in the row composable
    // and the indicator offset modifier used.
    if(!Util().isTabletDevice(LocalConfiguration.current)) {


        // Standard Tabs (Handset)
        ScrollableTabRow(
            selectedTabIndex = currentPage,
            modifier = Modifier.height(35.dp),
            containerColor = backgroundColor,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                SetupTabsIndicator(tabItems, currentPage, textWidths, indicatorColor, with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[currentPage]) })
            }
        ) {
            SetupTabs(tabItems, currentPage, tabSelected, appConfig, textColor, textWidths)
        }
    }
    else
    {
        // Custom Tabs (Tablet/iPad)
        CustomScrollableTabRow(
            selectedTabIndex = currentPage,
            modifier = Modifier.height(35.dp),
            containerColor = backgroundColor,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                SetupTabsIndicator(tabItems, currentPage, textWidths, indicatorColor, with(CustomTabRowDefaults) { Modifier.tabIndicatorOffsetCustom(tabPositions[currentPage]) })
            }
        ) {
            SetupTabs(tabItems, currentPage, tabSelected, appConfig, textColor, textWidths)
        }
    }
}

/**
 * Draws the selected tab's underline, using the text width stored by SetupTabs, inside the area
 * given by the offset modifier. Nothing is drawn when currentPage is not a valid index in the
 * list.
 */
@Composable
private fun SetupTabsIndicator(
    tabItems: State<List<TabItems>?>,
    currentPage: Int,
    textWidths: List<MutableFloatState>,
    color: Color,
    modifier: Modifier
) {
    // Check if it's a normal tab
    if (tabItems.value!!.size > currentPage) {
        // Show indicator based on width of text
        Canvas(
            modifier = modifier
        ) {
            // Any exception while drawing is caught, and the indicator is simply not drawn for
            // that frame.
            try {

                // Indicator Vars
                val indicatorHeight = 2.dp.toPx()

                // Match with text width
                val textWidth = textWidths[currentPage].value
                val indicatorWidth = textWidth

                // Center indicator under selected tab text
                val leftOffset = (size.width - textWidth) / 2

                // Push down closer to bottom edge but some space for active text to not move
                val topOffset = size.height - 6.5.dp.toPx() - indicatorHeight

                // Drawing the indicator line
                drawRect(
                    color = color,
                    topLeft = Offset(x = leftOffset, y = topOffset),
                    size = Size(width = indicatorWidth, height = indicatorHeight)
                )
            }
            catch (ex : Exception)
            {

            }
        }
    }
}

/**
 * Emits one Tab per item in list order. Clicking a tab hands its index to tabSelected, and each
 * tab's laid-out text width is written into the matching textWidths slot for the indicator.
 */
@Composable
private fun SetupTabs(tabItems: State<List<TabItems>?>, currentPage: Int, tabSelected: (Int) -> Unit, appConfig: AppConfig, textColor: Color, textWidths: List<MutableFloatState>)
{
    // The !! on the list and on tabname throws if either is null.
    tabItems.value!!.forEachIndexed { index, items ->

        Tab(
            selected = index == currentPage,
            onClick = {
                tabSelected(index)
            },
            text = {

                // Determine font
                val font = if(appConfig.app?.theme?.ribbontheme?.useSecondaryFont == true) {
                    // The secondary font only sets the style; the explicit 14.sp below overrides
                    // the style's size in both branches.
                    MaterialTheme.typography.labelLarge
                } else {
                    MaterialTheme.typography.titleMedium
                }

                Text(
                    text = items.tabname!!.toString(),
                    modifier = if(tabItems.value!!.size > index) Modifier.onGloballyPositioned { coordinates ->
                        textWidths[index].value = coordinates.size.width.toFloat()
                    } else Modifier.onGloballyPositioned { },
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = if (index == currentPage) FontWeight.Bold else FontWeight.Thin,
                    style = font
                )
            }
        )
    }
}
