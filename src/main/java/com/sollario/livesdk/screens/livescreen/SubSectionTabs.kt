/*
 * Draws a row of sub-section tabs, but only when the list has more than one entry. Phones get the
 * Material3 ScrollableTabRow and tablets get CustomScrollableTabRow. Both rows hand their content
 * to SetupTabs, which emits one CustomTab per item and reports taps through tabSelected with that
 * item's index. The caller owns the selected index, and these composables only display it and pass
 * clicks back.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.ui.shared.CustomScrollableTabRow
import com.sollario.livesdk.ui.shared.CustomTab
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

@Composable
internal fun SubSectionTabs(
    viewModel: LiveScreenViewModel,
    subSectionItem:List<DataItem?>,
    selected: Int,
    currentPage: Int,
    tabSelected: (index: Int) -> Unit
) {


    // save the current item
    var previousItem by rememberSaveable { mutableStateOf(DataItem()) }

    // The effect reruns whenever selected or the list changes; getOrNull skips an out-of-range
    // index, so selected 3 on a three-item list leaves previousItem unchanged, and a null item at
    // the index is skipped too.
    LaunchedEffect(selected, subSectionItem) {
        subSectionItem.getOrNull(selected)?.let {
            if(it != previousItem) {
                previousItem = it
            }
        }
    }


    // With zero or one item nothing is drawn.
    if (subSectionItem.size > 1) {
        val interactionSource = remember { MutableInteractionSource() }
        val util = Util()
        if (!(util.isTabletDevice(LocalConfiguration.current))) { //Phone
            // The empty indicator and divider lambdas leave the selection look entirely to
            // CustomTab.
            ScrollableTabRow(
                selectedTabIndex = selected,
                modifier = Modifier
                    .wrapContentHeight(),
                containerColor = MaterialTheme.colorScheme.background,
                contentColor = LocalCustomColorPalette.current.transparentColor,
                indicator = {},
                edgePadding = 0.dp,
                divider = {}
            ) {

                SetupTabs(subSectionItem, viewModel, selected, tabSelected)

            }
        } else { //Tablets
            // Unlike the phone row, no containerColor is passed here.
            CustomScrollableTabRow(
                selectedTabIndex = selected,
                modifier = Modifier
                    .wrapContentHeight(),
                contentColor = LocalCustomColorPalette.current.transparentColor,
                indicator = {},
                edgePadding = 0.dp,
                divider = {}
            ) {
                SetupTabs(subSectionItem, viewModel, selected, tabSelected)
            }
        }
    }
}

@Composable
private fun SetupTabs(subSectionItem:List<DataItem?>, model: LiveScreenViewModel, selected: Int, tabSelected: (index: Int) -> Unit) {
    // The secondary font applies only when the flag is exactly true; a null anywhere in the config
    // chain falls back to bodyLarge.
    val textStyle = if (model.appConfig?.app?.theme?.ribbontheme?.useSecondaryFont == true) {
        MaterialTheme.typography.labelLarge
    } else {
        MaterialTheme.typography.bodyLarge
    }

    subSectionItem.forEachIndexed { index, item ->
        val isSelected = index == selected
        // A null item or a null name gives an empty label, but the tab still reports its index
        // when clicked.
        CustomTab(
            selected = isSelected,
            index = index,
            item?.name?: "",
            wasClicked = { tabSelected(index) },
            textStyle = textStyle,
        )
    }
}
