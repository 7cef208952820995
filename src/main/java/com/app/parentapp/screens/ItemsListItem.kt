/*
 * Produces the per-index row renderer for a lazy settings list, choosing a row composable and
 * click handler from each item's type string.
 */
package com.app.parentapp.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.app.parentapp.viewmodels.SettingsItem
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.appconfig.ThemeSubscriptions

//Setup item row
internal fun ItemsListItem(items: List<SettingsItem>, viewModel: SettingsScreenViewModel, themeSubscriptions: ThemeSubscriptions?, context: Context, isDebugMode: State<Boolean?>): @Composable LazyItemScope.(Int) -> Unit {
    // The index must lie inside items, because items[index] throws otherwise.
    return { index ->
        val item: SettingsItem = items[index]
        if (item.type == "version") {
            VersionItem(item, viewModel, themeSubscriptions, ItemsListVersionClick(viewModel, context))
        } else {
            if (item.type == "developerOptions") {
                // Only an explicit true shows this row; a false or null debug state emits nothing,
                // leaving that index empty.
                if (isDebugMode.value == true) {
                    Item(item, viewModel, themeSubscriptions, SettingsItemClick(viewModel, context))
                }
            } else {
                Item(item, viewModel, themeSubscriptions, ItemsListOtherClick(viewModel, context))
            }
        }
    }
}
