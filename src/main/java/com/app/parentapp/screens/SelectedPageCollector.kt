/*
 * Collects page-index changes and records a screen-view analytics event for the newly chosen
 * settings tab. It only reads selectedPage and never updates it.
 */
package com.app.parentapp.screens

import androidx.compose.runtime.MutableIntState

import com.app.parentapp.viewmodels.SettingsScreenViewModel

import java.util.Locale

import kotlinx.coroutines.flow.FlowCollector

internal fun SelectedPageCollector(
    viewModel: SettingsScreenViewModel,
    selectedPage: MutableIntState
): FlowCollector<Int> {
    return FlowCollector<Int> { value: Int ->
        if (selectedPage.intValue != value) {
            val settingTabs = viewModel.tabs.value
            if (settingTabs != null) {
                // getOrNull yields null for an out-of-range index, so no event is tracked in that
                // case.
                val tab = settingTabs.getOrNull(value)
                if (tab != null) {
                    // For example, a type "MyLogin" lowercases to "mylogin", contains "login", and
                    // triggers trackMyAccountScreenEvent; any other type triggers
                    // trackSettingsTabEvent.
                    val it = tab.type

                    //Track Screeviews on Tab selection
                    if (!it.lowercase(Locale.getDefault())
                            .contains("login")
                    ) viewModel.trackSettingsTabEvent()
                    else viewModel.trackMyAccountScreenEvent()
                }
            }
        }
    }
}
