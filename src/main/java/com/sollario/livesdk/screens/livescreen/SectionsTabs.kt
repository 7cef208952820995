/*
 * Draws a scrolling strip of section tabs from the view model's observed section list, with a
 * short bar under the selected tab that matches the width of that tab's text. SectionsTabs clamps
 * the incoming selection, picks colours from the theme and the app config, and then picks the
 * Material row or the shared custom row by device type. Both rows get the same tab content and the
 * same indicator. SetupTabs writes each shown tab's measured text width into a shared list of
 * float states, and SetupTabsIndicator reads the selected entry when it draws. The bar therefore
 * has width 0 until that text has been laid out.
 */
package com.sollario.livesdk.screens.livescreen

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.appconfig.SectionsItem
import com.sollario.livesdk.ui.shared.CustomScrollableTabRow
import com.sollario.livesdk.ui.shared.TabRowDefaults.tabIndicatorOffsetCustom
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

@Composable
fun SectionsTabs(
    viewModel: LiveScreenViewModel,
    select: Int = 0,
    tabSelected: (Int) -> Unit
)
{
    // A negative select becomes 0, and once the list is known a select past its end also becomes
    // 0. For example, select 7 with 5 sections gives 0.
    var mSelected = select

    if(select < 0)
    {
        mSelected = 0
    }

    // observeAsState recomposes this function each time the LiveData posts a new list. While the
    // list is null or empty, nothing is drawn at all.
    val sectionsItemState = viewModel.sectionsList.observeAsState()
    val value = sectionsItemState.value
    if(value != null)
    {
        if(value.isNotEmpty())
        {
            if(mSelected >= value.size)
            {
                mSelected = 0
            }

            // Tab positions cover only visible sections, so the indicator uses the visible position.
            val tabIndex = visibleTabIndex(value, mSelected)

            // One width per section, made again when the number of sections changes and starting at 0
            // until that tab's text has been measured.
            val textWidths: List<MutableFloatState> = remember(value.size) {
                // The key is only the list size, so a new list with the same length keeps the old
                // widths until each tab is measured again.
                value.map { mutableFloatStateOf(0F) }
            }

            var backgroundColour = MaterialTheme.colorScheme.background
            var textColour = LocalCustomColorPalette.current.textColor
            var indicatorColour = MaterialTheme.colorScheme.primary

            // The inverted colours apply only in light theme and only when the flag is exactly
            // true. A null anywhere on the config path keeps the default colours.
            if(!isSystemInDarkTheme())
            {
                if (viewModel.appConfig?.app?.theme?.useinvertedribboncolors == true) {
                    //inverted ribbon: accent colour background, inverse text colour and a white indicator
                    backgroundColour = MaterialTheme.colorScheme.primary
                    textColour = LocalCustomColorPalette.current.inverseTextColor
                    indicatorColour = Color.White
                }
            }

            //tablets use the custom tab row
            if(!Util().isTabletDevice(LocalConfiguration.current)) {
                ScrollableTabRow(
                    selectedTabIndex = tabIndex,
                    modifier = Modifier
                        .height(35.dp),
                    containerColor = backgroundColour,
                    edgePadding = 0.dp,
                    indicator = { tabPositions: List<TabPosition> ->
                        if (tabIndex < tabPositions.size) {
                            // tabIndex is the visible position of the clamped mSelected, so
                            // tabPositions[tabIndex] matches the drawn tabs.
                            SetupTabsIndicator(
                                sectionsItemState,
                                mSelected,
                                textWidths,
                                indicatorColour,
                                Modifier
                                    .tabIndicatorOffset(tabPositions[tabIndex])
                            )
                        }
                    }
                ) {
                    // This gets the clamped index, so the tab drawn selected matches the
                    // indicator.
                    SetupTabs(
                        sectionsItemState,
                        mSelected,
                        tabSelected,
                        viewModel,
                        textColour,
                        textWidths
                    )
                }
            }
            else
            {
                // The custom row takes its own TabPosition type, so its indicator is placed with
                // the shared tabIndicatorOffsetCustom instead of the Material offset.
                CustomScrollableTabRow(
                    selectedTabIndex = mSelected,
                    modifier = Modifier
                        .height(35.dp),
                    containerColor = backgroundColour,
                    edgePadding = 0.dp,
                    indicator = { tabPositions: List<com.sollario.livesdk.ui.shared.TabPosition> ->
                        if (tabIndex < tabPositions.size) {
                            SetupTabsIndicator(
                                sectionsItemState,
                                mSelected,
                                textWidths,
                                indicatorColour,
                                Modifier
                                    .tabIndicatorOffsetCustom(tabPositions[tabIndex])
                            )
                        }
                    }
                ) {
                    SetupTabs(
                        sectionsItemState,
                        mSelected,
                        tabSelected,
                        viewModel,
                        textColour,
                        textWidths
                    )
                }
            }
        }
    }
}

/**
 * Counts the non-null, not hidden sections that come before index. For [A, hidden B, null, D] with
 * index 3, only A counts, so the result is 1.
 */
private fun visibleTabIndex(list: List<SectionsItem?>, index: Int): Int =
    list.take(index).count { it != null && !it.isHidden == true }

@Composable
private fun SetupTabs(
    sectionsItemList: State<List<SectionsItem?>?>,
    select: Int,
    tabSelected: (Int) -> Unit,
    viewModel: LiveScreenViewModel,
    textColour: Color,
    textWidths: List<MutableFloatState>
)
{
    // This non-null assertion relies on SectionsTabs calling this only after it has checked that
    // the list is non-null and not empty.
    val list = sectionsItemList.value!!


    list.forEachIndexed { index, it ->
        if(it != null)
        {
            // Null and hidden entries emit no Tab, but index is still the list index. tabSelected
            // and textWidths therefore use list positions, and the widths of skipped entries stay
            // 0.
            if(!it.isHidden == true) {
                //onClick is remembered so the same lambda instance is kept
                //across recompositions instead of being recreated each time
                val onClick = remember(tabSelected, index) {
                    { tabSelected(index) }
                }

                // The selected state compares list indices, so at most one shown tab is drawn
                // selected, and none is when the clamped index points at a hidden section.
                Tab(
                    selected = select == index,
                    onClick = onClick,
                    text = {
                        val fontWeight =
                            if (select == index)
                                FontWeight.Bold
                            else
                                FontWeight.Normal

                        val typography = if (viewModel.appConfig?.app?.theme?.ribbontheme?.useSecondaryFont == true)
                            MaterialTheme.typography.labelLarge
                        else
                            //If not, just use default titleMedium
                            MaterialTheme.typography.titleMedium

                        Text(
                            text = it.name!!,
                            modifier =
                            if (sectionsItemList.value!!.size > index) {
                                //record the measured text width for the indicator
                                Modifier.onGloballyPositioned { coordinates ->
                                    textWidths[index].floatValue = coordinates.size.width.toFloat()
                                }
                            } else {
                                // When the list read now is no longer than index, the text gets a
                                // modifier that does nothing, so no width is stored for that tab.
                                Modifier.onGloballyPositioned { }
                            },
                            color = textColour,
                            fontSize = 14.sp,
                            fontWeight = fontWeight,
                            style = typography
                        )
                    }
                )
            }
        }
    }
}

@Composable
private fun SetupTabsIndicator(
    state: State<List<SectionsItem?>?>,
    mSelected: Int,
    textWidths: List<MutableFloatState>,
    indicatorColour: Color,
    modifier: Modifier)
{
    // Like SetupTabs, this relies on the caller having seen a non-null list.
    val list = state.value!!

    // The size check keeps textWidths[mSelected] inside the list of widths, which was built with
    // one entry per section.
    if(list.size > mSelected)
    {
        Canvas(modifier = modifier,
            onDraw = {
                try {
                    // dp values are turned into pixels with the current density. At density 2, the
                    // bar is 4 px tall.
                    val indicatorHeight: Float = 2F.dp.toPx()
                    // The width stays 0 until the selected tab's Text has reported its layout
                    // size, so no bar shows before the first measurement.
                    val indicatorWidth = (textWidths[mSelected].floatValue)
                    // Centres the bar in the indicator box. For a box 120 px wide and text 80 px
                    // wide, the bar starts at x = 20.
                    val width = (size.width - indicatorWidth) / 2F
                    // Puts the bar's bottom edge 6.5 dp above the bottom of the indicator box. At
                    // density 2, its top is size.height minus 13 minus 4 px.
                    val height = size.height - 6.5F.dp.toPx() - indicatorHeight

                    drawRect(
                        color = indicatorColour,
                        topLeft = Offset(width, height),
                        size = Size(indicatorWidth, indicatorHeight)
                    )
                }
                catch (e: Exception)
                {
                    // Any exception while drawing is logged under the SectionsTabs tag and the bar
                    // is skipped for that draw pass. The error is not rethrown.
                    Log.e("SectionsTabs", e.message.toString())
                }
            }
        )
    }
}
