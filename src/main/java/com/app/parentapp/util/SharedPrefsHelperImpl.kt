/*
 * Records whether an app config is stored, as a boolean in the PS_PREFS_KEY preferences file.
 */
package com.app.parentapp.util

import android.content.Context
import com.app.parentapp.prefs.SollaRioPreferences
import com.sollario.livesdk.util.shared.SharedPrefsConstants

/** [SharedPrefsHelper] over the app's PS_PREFS_KEY preferences file. */
class SharedPrefsHelperImpl(private val context: Context) : SharedPrefsHelper {

    override fun updateConfigStored(configStored: Boolean) {
        val preferences = SollaRioPreferences(configStored)
        // The key is the configStored property's name, so renaming that property moves the flag to
        // a new key; apply() saves to disk in the background.
        context.getSharedPreferences(SharedPrefsConstants.PS_PREFS_KEY.name, Context.MODE_PRIVATE)
            .edit().putBoolean(SollaRioPreferences::configStored.name, preferences.configStored).apply()
    }
}
