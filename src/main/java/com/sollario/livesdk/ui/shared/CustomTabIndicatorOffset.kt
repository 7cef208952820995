/*
 * Builds a tab indicator whose width and horizontal position both animate over 250ms, so it slides
 * to the selected tab and stays centred in it at the requested width.
 */
package com.sollario.livesdk.ui.shared

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.unit.Dp

fun Modifier.customTabIndicatorOffset(currentTabPosition: TabPosition, tabWidth: Dp): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "customTabIndicatorOffset"
        value = currentTabPosition
    }
) {


    val customWidth = animateDpAsState (
        targetValue = tabWidth,
        animationSpec = tween(
            durationMillis = 250, easing = FastOutSlowInEasing
        ),
        label = "",
    )

    // Centres the indicator in the tab: for a tab from 100dp to 200dp and tabWidth 40dp, the
    // target is (100+200-40)/2 = 130dp, so it spans 130 to 170dp around the 150dp midpoint.
    val indicatorOffset by animateDpAsState(
        targetValue = ( currentTabPosition.left + currentTabPosition.right - tabWidth) / 2,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
        label = "",
    )
    // Filling the width and then wrapping to BottomStart anchors the indicator at the bottom left
    // before the offset shifts it.
    fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = indicatorOffset)
        .width(customWidth.value)
}
