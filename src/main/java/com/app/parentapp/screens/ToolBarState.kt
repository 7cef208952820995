/*
 * Enumerates two toolbar modes, SETTINGBAR and APPBAR, for screens to choose between.
 */
package com.app.parentapp.screens

enum class ToolBarState {
    SETTINGBAR,
    APPBAR
}
