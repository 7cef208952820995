/*
 * Draws a horizontally scrollable row of section tabs whose selection underline is as wide as the
 * selected label's text, not the whole tab. Each tab's text reports its measured width into a
 * per-index float state. The indicator's Canvas reads the selected index's state when it draws.
 * Clicks only report the index to the caller, which owns the selected value and must pass it back
 * in.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/**
 * selected must be a valid index into the list, because the indicator uses it to index both
 * tabPositions and textWidths.
 */
@Composable
internal fun SectionsTabsNew(
    sectionsItemList: List<String>?,
    selected: Int,
    tabSelected: (Int) -> Unit
) {
    // A null list throws here through !!, and an empty list renders nothing.
    if (sectionsItemList!!.isNotEmpty()) {
        // Keyed only on size, so widths reset when the count changes but are reused when labels
        // change at the same count; each width starts at 0, drawing a zero-length line until
        // layout reports a real width.
        val textWidths = remember(sectionsItemList.size) { sectionsItemList.map { mutableFloatStateOf(0f) } }

        // Read here because the Canvas draw lambda is not composable and cannot read MaterialTheme
        // itself.
        val primaryColour = MaterialTheme.colorScheme.primary

        // For example, a 120px tab with 80px text draws the underline from x=20 to x=100, with a
        // stroke as tall as the indicator.
        ScrollableTabRow(
            contentColor = Color.Red,
            selectedTabIndex = selected,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                Canvas(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selected]),
                    onDraw = {
                        // Underline centred in the tab, as wide as the selected tab's text
                        val textWidth = textWidths[selected].floatValue
                        drawLine(
                            color = primaryColour,
                            start = Offset((size.width - textWidth) / 2, size.height / 2),
                            end = Offset((size.width + textWidth) / 2, size.height / 2),
                            strokeWidth = size.height
                        )
                    }
                )
            },
            tabs = {
                sectionsItemList.forEachIndexed { index, sectionsItem ->
                    Tab(
                        selected = selected == index,
                        onClick = { tabSelected(index) },
                        text = {
                            Text(
                                text = sectionsItem.toString(),
                                style = MaterialTheme.typography.bodyLarge,
                                fontSize = 15.sp,
                                fontWeight = if (selected == index) FontWeight.Bold else FontWeight.Normal,
                                color = LocalCustomColorPalette.current.textColor,
                                modifier = Modifier.onGloballyPositioned { coordinates ->
                                    textWidths[index].floatValue = coordinates.size.width.toFloat()
                                }
                            )
                        }
                    )
                }
            },
        )
    }
}
