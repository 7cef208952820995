/*
 * Draws the settings screen's tab ribbon from the view model's tab list, and draws nothing when
 * that list is null or empty. Colors come from the theme, with an optional inverted ribbon in
 * light mode. Phones get Material's ScrollableTabRow and tablets get CustomScrollableTabRow. Both
 * rows are 35dp high with no edge padding or divider, and both hand the same colors, selection
 * index and shared textWidths states to SetupTabs and SetupTabsIndicator.
 */
package com.app.parentapp.screens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.ui.shared.CustomScrollableTabRow
import com.sollario.livesdk.ui.shared.TabRowDefaults as CustomTabRowDefaults
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.Util

@Composable
internal fun SettingTabs(
    model: SettingsScreenViewModel,
    selectedPage: Int,
    onTabSelected: (Int) -> Unit
) {
    // These defaults hold in dark theme, or when inverted ribbon colors are off, and are
    // reassigned below otherwise.
    var tabBackgroundColor = MaterialTheme.colorScheme.background
    var tabTextColor = LocalCustomColorPalette.current.textColor
    var tabIndicatorColor = MaterialTheme.colorScheme.primary

    if (!(isSystemInDarkTheme())) {
        // The safe-call chain treats a missing config, app or theme as false, so the defaults
        // stay.
        if (model.appConfig?.app?.theme?.useinvertedribboncolors == true) {
            tabBackgroundColor = MaterialTheme.colorScheme.primary
            tabTextColor = LocalCustomColorPalette.current.inverseTextColor
            tabIndicatorColor = Color.White
        }
    }

    if (!model.tabs.value.isNullOrEmpty()) {
        // A negative page such as -1 is clamped to 0 for the row's selection and indicator
        // position, but the raw selectedPage is still passed to both helpers.
        var selectedTab = selectedPage
        if (selectedTab < 0) {
            selectedTab = 0
        }

        // Create a list to keep a references to textWidths.
        // We'll use them to make sure the indicator fits the text exactly
        var textWidths = remember { model.tabs.value!!.map { mutableFloatStateOf(0.0f) } }

        var util = Util()
        // The check reads the current configuration on each composition, so a configuration change
        // can switch which row is drawn.
        if (!util.isTabletDevice(LocalConfiguration.current)) {
            ScrollableTabRow(
                selectedTabIndex = selectedTab,
                indicator = { tabPositions ->
                    SetupTabsIndicator(
                        model, selectedPage, selectedTab,
                        textWidths, tabIndicatorColor,
                        with(TabRowDefaults) {
                            // The clamped index keeps the indicator offset aligned with the row's
                            // selectedTabIndex.
                            Modifier.tabIndicatorOffset(tabPositions[selectedTab])
                        }
                    )
                },
                modifier = Modifier.height(35.dp),
                edgePadding = 0.dp,
                containerColor = tabBackgroundColor,
                divider = {},
                tabs = {
                    SetupTabs(
                        model, selectedPage, onTabSelected,
                        tabTextColor, textWidths
                    )
                }
            )
        } else {
            // Use custom tab row for tablets
            CustomScrollableTabRow(
                selectedTabIndex = selectedTab,
                indicator = { tabPositions ->
                    SetupTabsIndicator(
                        model, selectedPage, selectedTab,
                        textWidths, tabIndicatorColor,
                        with(CustomTabRowDefaults) {
                            // Same positioning as the phone branch, but using the custom defaults'
                            // offset to match the custom row's tab positions.
                            Modifier.tabIndicatorOffsetCustom(tabPositions[selectedTab])
                        }
                    )
                },
                modifier = Modifier.height(35.dp),
                edgePadding = 0.dp,
                containerColor = tabBackgroundColor,
                divider = {},
                tabs = {
                    SetupTabs(
                        model, selectedPage, onTabSelected,
                        tabTextColor, textWidths
                    )
                }
            )
        }
    }
}
