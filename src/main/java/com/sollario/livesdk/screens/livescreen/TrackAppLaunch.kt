package com.sollario.livesdk.screens.livescreen

import android.content.Context

import androidx.compose.runtime.MutableIntState

import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

/**
 * Tracks app launch analytics.
 *
 * Checks SharedPreferences for the app launch flag and tracks the current tab.
 * Clears the flag after tracking to prevent duplicate tracking.
 *
 * @param context Android context for SharedPreferences
 * @param viewModel ViewModel for analytics
 * @param subsections List of available subsections
 * @param listOfSubSections State for subsection index
 */
internal suspend fun subSectionChanged(
    context: Context,
    viewModel: LiveScreenViewModel,
    subsections: List<DataItem?>,
    listOfSubSections: MutableIntState,
) {
    // A missing APP_LAUNCH flag reads as false, so launch tracking needs the flag to have been set
    // elsewhere.
    context.getSharedPreferences(SharedPrefsConstants.PS_PREFS_KEY.name, Context.MODE_PRIVATE)
        ?.let { sharedPreferences ->
            if (sharedPreferences.getBoolean(SharedPrefsConstants.APP_LAUNCH.name, false)) {
                // An out-of-range index falls back to the first subsection (none yet: null). For example, index 5
                // with 3 subsections tracks subsections[0].
                viewModel.trackNewsTabEvent(
                    subsections.getOrNull(if (listOfSubSections.intValue < subsections.size)
                        listOfSubSections.intValue else 0), "Launch"
                )
                // Clearing the flag limits tracking to one event per time the flag is set. apply
                // writes the change asynchronously.
                sharedPreferences.edit()
                    .putBoolean(SharedPrefsConstants.APP_LAUNCH.name, false).apply()
            }
        }
}
