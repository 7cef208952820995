package com.app.parentapp.viewmodels

/** One settings row as the settings screen shows it: title, what it does (type), value and icon. */
data class SettingsItem(
    val title: String?,
    val type: String?,
    val value: String?,
    val iconUrl: String?
)
