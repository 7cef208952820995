/*
 * Lists the nine display states a settings screen can take.
 */
package com.app.parentapp.screens.settings

enum class SettingsDisplayState {
    Disabled,
    DATAUSAGE,
    EDITIONSSETTING,
    READINGSETTINGS,
    DARKMODESETTINGS,
    DEVELOPER,
    PUSHSETTINGS,
    TOPICSELECTOR,
    CLEARDATA
}
