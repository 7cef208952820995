package com.app.parentapp.screens

import android.content.Context

import com.app.parentapp.viewmodels.SettingsItem
import com.app.parentapp.viewmodels.SettingsScreenViewModel

//Item click
internal fun SettingsItemClick(viewModel: SettingsScreenViewModel, context: Context): (SettingsItem) -> Unit {
    // Forwards each clicked item with the captured context to itemClicked.
    return { it: SettingsItem -> viewModel.itemClicked(it, context) }
}

//Version row click: the view model counts the taps
internal fun ItemsListVersionClick(viewModel: SettingsScreenViewModel, context: Context): (SettingsItem) -> Unit {
    return { it: SettingsItem -> viewModel.itemClicked(it, context) }
}

//Click on any other row
internal fun ItemsListOtherClick(viewModel: SettingsScreenViewModel, context: Context): (SettingsItem) -> Unit {
    return { it: SettingsItem -> viewModel.itemClicked(it, context) }
}
