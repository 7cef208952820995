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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.parentapp.R
import com.sollario.livesdk.ui.shared.SettingsSubscreenTitle
import com.sollario.livesdk.util.translation.TranslateString

/**
 * Settings subscreen with a title and two labelled switch rows. Each label is passed through
 * TranslateString before it is shown.
 */
@Composable
fun DarkmodeSettings(){
    Column (
        modifier = Modifier.fillMaxSize().padding(8.dp)
    ){
        val darkModeTitle = TranslateString.getTranslation(stringResource(R.string.ps_darkmode_hint))

        // A null translation leaves the title out entirely instead of showing an empty header.
        if (darkModeTitle != null) {
            SettingsSubscreenTitle(darkModeTitle)
        }
        // SpaceBetween places the label at the start and the switch at the end. If the label is
        // null, the switch is the only child and sits at the start.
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
            Switch(
                checked = false,
                onCheckedChange = { }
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
            Switch(
                checked = false,
                onCheckedChange = { }
            )
        }
    }
}
