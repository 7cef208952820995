package com.app.parentapp.util

/** The app's stored flags ([com.app.parentapp.prefs.SollaRioPreferences]). */
interface SharedPrefsHelper {
    /** Records whether an app config is stored (false once it is deleted). */
    fun updateConfigStored(configStored: Boolean)
}
