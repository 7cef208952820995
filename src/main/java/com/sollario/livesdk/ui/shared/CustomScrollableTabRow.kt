/*
 * Lays out a horizontally scrolling row of tabs, with a divider along its bottom and an indicator
 * under the selected tab. Tabs are subcomposed and measured first; their left edges and widths,
 * recorded while placing them, become the TabPosition list the indicator is composed with. The
 * outer width decides whether tabs are centred or padded from the edge.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TabRowDefaults as MaterialTabRowDefaults
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Where a tab sits in [CustomScrollableTabRow], handed to its indicator. */
@Immutable
class TabPosition(val left: Dp, val width: Dp) {
    val right: Dp get() = left + width
}

object TabRowDefaults {
    /** Puts the indicator under the tab at [currentTabPosition], sliding to a newly selected tab. */
    fun Modifier.tabIndicatorOffsetCustom(currentTabPosition: TabPosition): Modifier = composed {
        // Width and offset animate separately over 250ms, so moving between tabs of different
        // widths slides and resizes the indicator together.
        val currentTabWidth by animateDpAsState(
            targetValue = currentTabPosition.width,
            animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
            label = ""
        )
        val indicatorOffset by animateDpAsState(
            targetValue = currentTabPosition.left,
            animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
            label = ""
        )
        // The indicator fills the row, aligns to its bottom start, then is shifted to the tab's
        // left edge and narrowed to its width.
        fillMaxWidth()
            .wrapContentSize(Alignment.BottomStart)
            .offset(x = indicatorOffset)
            .width(currentTabWidth)
    }
}

/**
 * A scrollable row of tabs like Material's ScrollableTabRow, except that tabs which fit in the row
 * are centred in it instead of starting at the edge.
 */
@Composable
fun CustomScrollableTabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    contentColor: Color = contentColorFor(containerColor),
    edgePadding: Dp = 52.dp,
    indicator: @Composable (tabPositions: List<TabPosition>) -> Unit = { tabPositions ->
        if (selectedTabIndex < tabPositions.size) {
            // The size check skips the indicator when selectedTabIndex points past the last
            // position, such as while no tabs are composed.
            with(TabRowDefaults) {
                MaterialTabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffsetCustom(tabPositions[selectedTabIndex]))
            }
        }
    },
    divider: @Composable () -> Unit = @Composable { HorizontalDivider() },
    tabs: @Composable () -> Unit
) {
    Surface(modifier = modifier, color = containerColor, contentColor = contentColor) {
        // BoxWithConstraints reads the visible row width before horizontalScroll, which measures
        // its content with unbounded width.
        BoxWithConstraints {
        val rowMaxWidth = constraints.maxWidth
        val scrollState = rememberScrollState()
        SubcomposeLayout(
            Modifier
                .fillMaxWidth()
                .wrapContentSize(align = Alignment.CenterStart)
                .horizontalScroll(scrollState)
                .selectableGroup()
        ) { constraints ->
            val padding = edgePadding.roundToPx()
            val tabMeasurables = subcompose("tabs", tabs)
            // Every tab gets the tallest tab's intrinsic height, or 0 when there are no tabs; the
            // minimum width of 0 lets each tab keep its own width.
            val layoutHeight = tabMeasurables.maxOfOrNull { it.maxIntrinsicHeight(Constraints.Infinity) } ?: 0
            val tabPlaceables = tabMeasurables.map {
                it.measure(constraints.copy(minWidth = 0, minHeight = layoutHeight, maxHeight = layoutHeight))
            }
            val tabsWidth = tabPlaceables.sumOf { it.width }
            val layoutWidth = maxOf(constraints.minWidth, tabsWidth + padding * 2)
            // Tabs narrower than the row start where they sit centred; wider ones scroll from the edge.
            val start = if (rowMaxWidth != Constraints.Infinity && tabsWidth + padding * 2 < rowMaxWidth) {
                (rowMaxWidth - tabsWidth) / 2
            } else {
                padding
            }
            // With 52dp padding at 156px, tabs 600px wide in a 1080px row fit (600 + 312 < 1080),
            // so they start at 240 and the width is 1080; tabs 900px wide give 1212, so they start
            // at 156 and the content scrolls.
            val width = if (rowMaxWidth != Constraints.Infinity) maxOf(layoutWidth, rowMaxWidth) else layoutWidth
            layout(width, layoutHeight) {
                // Positions are recorded as each tab is placed end to end from start, so the
                // indicator sees exactly where the tabs went.
                val tabPositions = mutableListOf<TabPosition>()
                var left = start
                tabPlaceables.forEach {
                    it.placeRelative(left, 0)
                    tabPositions.add(TabPosition(left = left.toDp(), width = it.width.toDp()))
                    left += it.width
                }
                // The divider is stretched to the full layout width and placed so its bottom lines
                // up with the row's bottom.
                subcompose("divider", divider).forEach {
                    val placeable = it.measure(constraints.copy(minHeight = 0, minWidth = width, maxWidth = width))
                    placeable.placeRelative(0, layoutHeight - placeable.height)
                }
                // Subcomposed last, inside placement, because it needs the finished positions; it
                // gets the whole layout size at 0,0, so only its own offset modifier moves it.
                subcompose("indicator") { indicator(tabPositions) }.forEach {
                    it.measure(Constraints.fixed(width, layoutHeight)).placeRelative(0, 0)
                }
            }
        }
        }
    }
}
