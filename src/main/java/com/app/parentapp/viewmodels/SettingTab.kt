package com.app.parentapp.viewmodels

/** One settings tab: its title, type and rows. */
class SettingTab(
    val tabTitle: String,
    val type: String,
    var items: List<SettingsItem>
)
