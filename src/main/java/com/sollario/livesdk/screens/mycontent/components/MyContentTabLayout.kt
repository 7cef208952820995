/*
 * Renders a horizontal tab strip from the config's content entries and draws an underline sized to
 * the selected label's text. MyContentTabLayout picks the colors and the row type, then passes the
 * entries to SetupTabs for the tab contents and to SetupTabsIndicator for the underline. The two
 * share a list of float states: each label writes its measured pixel width into the slot for its
 * index, and the indicator reads the selected slot while drawing. Clicks go out through
 * tabSelected with the index and name, and the selected index comes back from the caller.
 */
package com.sollario.livesdk.screens.mycontent.components

import android.content.res.Configuration
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.Mycontent
import com.sollario.livesdk.ui.shared.CustomScrollableTabRow
import com.sollario.livesdk.ui.shared.TabRowDefaults.tabIndicatorOffsetCustom
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util

/**
 * Nothing is drawn when appConfigResponse has no content list or the list is empty. The width
 * slots are sized from appconfig's list, while the tabs and the indicator use appConfigResponse's
 * list.
 */
@Composable
fun MyContentTabLayout(
    appconfig: AppConfig,
    select: Int = 0,
    appConfigResponse: AppConfig,
    tabSelected: (Int, String) -> Unit
) {

    // A negative selection falls back to the first tab for the row and its indicator. For example,
    // -1 becomes 0.
    var mSelected = select
    if (select < 0) mSelected = 0

    val list = appConfigResponse.mycontent ?: return

    if (list.isNotEmpty()) {
        //Default colours
        var tabBackgroundColor = MaterialTheme.colorScheme.background
        var textColor = LocalCustomColorPalette.current.textColor
        var tabIndicatorColor = MaterialTheme.colorScheme.primary

        // If not dark mode
        if (!isSystemInDarkTheme()) {
            // The inverted flag applies only in light theme. The ribbon takes the primary color,
            // the text takes the inverse text color and the underline turns white. In dark theme
            // the defaults above stay.
            if (appConfigResponse.app?.theme?.useinvertedribboncolors == true) {
                tabBackgroundColor = MaterialTheme.colorScheme.primary
                textColor = LocalCustomColorPalette.current.inverseTextColor
                tabIndicatorColor = Color.White
            }
        }

        // There is one state per entry, created once and kept across recompositions because
        // remember has no keys. Each state starts at 0 px until its label is laid out. The list is
        // null when appconfig has no content, and the indicator then uses a zero width.
        val textWidths =
            remember { appconfig.mycontent?.map { width -> mutableFloatStateOf(0f) } }

        val configuration: Configuration =
            LocalConfiguration.current
        // Phones use the Material row with its offset modifier, and tablets use the shared custom
        // row with its matching modifier. Both index tabPositions with mSelected, so the selection
        // must fall inside the list.
        if (!Util().isTabletDevice(configuration))
            ScrollableTabRow(
                selectedTabIndex = mSelected,
                modifier = Modifier.height(35.dp),
                containerColor = tabBackgroundColor,
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    SetupTabsIndicator(
                        list,
                        mSelected,
                        textWidths,
                        tabIndicatorColor,
                        modifier =
                        Modifier.tabIndicatorOffset(tabPositions[mSelected])
                    )
                },
            ) {
                SetupTabs(
                    list,
                    select,
                    tabSelected,
                    appConfigResponse,
                    textColor,
                    textWidths
                )
            }
        else
            CustomScrollableTabRow(
                selectedTabIndex = mSelected,
                modifier = Modifier.height(35.dp),
                containerColor = tabBackgroundColor,
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    SetupTabsIndicator(
                        list,
                        mSelected,
                        textWidths,
                        tabIndicatorColor,
                        modifier = Modifier.tabIndicatorOffsetCustom(
                            tabPositions[mSelected]
                        )
                    )
                },
            ) {
                SetupTabs(
                    list,
                    select,
                    tabSelected,
                    appConfigResponse,
                    textColor,
                    textWidths
                )
            }
    }
}


/**
 * Draws a 2 dp bar above a 6.5 dp bottom margin. The bar is as wide as the selected label's
 * measured text and centered in the tab. Nothing is drawn when select is past the end of the list.
 */
@Composable
private fun SetupTabsIndicator(
    list: List<Mycontent>,
    select: Int, textWidths:
    List<MutableFloatState>?,
    tabIndicatorColor: Color,
    modifier: Modifier
) {
    if (list.size > select)
        Canvas(modifier = modifier) {
            try {
                val strokeHeightPx = 2.dp.toPx()
                val strokeHeightMargin = 6.5.dp.toPx()
                // The state is read inside the draw block, so the Canvas redraws when SetupTabs
                // records a new width.
                val xOfText = textWidths?.get(select)?.value ?: 0F
                // For a 120 px tab and 80 px of text, xStart is (120 - 80) / 2 = 20, so the bar
                // spans 20 to 100 px. Before measurement the width is 0 and the bar has no width.
                val xStart = (size.width - (xOfText)) / 2
                val xEnd = xOfText
                drawRect(
                    color = tabIndicatorColor,
                    topLeft = Offset(
                        xStart,
                        size.height - strokeHeightMargin - strokeHeightPx
                    ),
                    size = Size(xEnd, strokeHeightPx)
                )

            } catch (_: java.lang.Exception) {
            }
        }
}

/**
 * Emits one Tab per entry. A tab is selected and bold only when its index equals select. A click
 * reports the index and the name, or an empty string if the name is null.
 */
@Composable
private fun SetupTabs(
    list: List<Mycontent>,
    select: Int,
    tabSelected: (Int, String) -> Unit,
    config: AppConfig,
    textColor: Color,
    textWidths: List<MutableFloatState>?
) {
    // An entry with a null name gets a tab without text, and its width slot stays at 0.
    list.forEachIndexed { index, label ->
        Tab(selected = select == index,
            onClick = { tabSelected(index, label.name.orEmpty()) },
            text = {
                val textStyle =
                    if (select == index) FontWeight.Bold else FontWeight.Normal
                val style =

                    if (config.app?.theme?.ribbontheme?.useSecondaryFont == true) {
                        // The secondary-font flag picks labelLarge instead of titleMedium as the
                        // base style. The explicit 14 sp size and the weight override those parts
                        // of either style.
                        MaterialTheme.typography.labelLarge
                    } else {
                        MaterialTheme.typography.titleMedium
                    }

                label.name?.let { name ->
                    Text(
                        text = name,
                        // Records the measured label width so the indicator can match it
                        modifier = if (list.size > index) Modifier.onGloballyPositioned { coordinates ->
                            textWidths?.get(index)?.value = coordinates.size.width.toFloat()
                        }
                        else Modifier.onGloballyPositioned { },
                        color = textColor,
                        fontSize = 14.sp,
                        fontWeight = textStyle,
                        style = style
                    )
                }
            })
    }
}
