/*
 * Shows the dark-mode settings subscreen. Two switches read one remembered night-mode value, and
 * both write through a shared setter that updates that value and AppCompatDelegate's default night
 * mode together. The switches are not independent: every change leaves one of three modes, so
 * toggling one can flip the other on the next recomposition.
 */
package com.app.parentapp.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.parentapp.R
import com.sollario.livesdk.ui.shared.SettingsSubscreenTitle
import com.sollario.livesdk.util.translation.TranslateString

/**
 * Settings subscreen with a title and two labelled switch rows. Each label is passed through
 * TranslateString before it is shown. The switches show and set the app's night mode: following the
 * system, or always dark.
 */
@Composable
fun DarkmodeSettings(){
    // Seeded once from AppCompatDelegate's current default, which is MODE_NIGHT_UNSPECIFIED until
    // some code sets it; remember keeps the value across recompositions.
    val nightMode = remember { mutableIntStateOf(AppCompatDelegate.getDefaultNightMode()) }
    // Writing the Compose state first makes both switches recompose with the new mode, and the
    // AppCompatDelegate call applies it app-wide.
    val setNightMode = { mode: Int ->
        nightMode.intValue = mode
        AppCompatDelegate.setDefaultNightMode(mode)
    }
    Column (
        modifier = Modifier.fillMaxSize().padding(8.dp)
    ){
        val darkModeTitle = TranslateString.getTranslation(stringResource(R.string.ps_darkmode_hint))

        // getTranslation can return null, and then no title is drawn.
        if (darkModeTitle != null) {
            SettingsSubscreenTitle(darkModeTitle)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val systemSetting = TranslateString.getTranslation(stringResource(R.string.ps_dark_system_preference))
            if (systemSetting != null) {
                Text(
                    text = systemSetting,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // On for any mode other than YES or NO, so UNSPECIFIED and FOLLOW_SYSTEM both show as
            // following the system; turning it off forces NO rather than YES.
            Switch(
                checked = nightMode.intValue != AppCompatDelegate.MODE_NIGHT_YES && nightMode.intValue != AppCompatDelegate.MODE_NIGHT_NO,
                onCheckedChange = { setNightMode(if (it) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO) }
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val darkModeSetting = TranslateString.getTranslation(stringResource(R.string.ps_dark_always_dark_mode))
            if (darkModeSetting != null) {
                Text(
                    text = darkModeSetting,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Turning always-dark off falls back to FOLLOW_SYSTEM, not NO. Starting from NO,
            // switching on gives YES with the system switch off, and switching off again gives
            // FOLLOW_SYSTEM with the system switch on.
            Switch(
                checked = nightMode.intValue == AppCompatDelegate.MODE_NIGHT_YES,
                onCheckedChange = { setNightMode(if (it) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) }
            )
        }
    }
}
