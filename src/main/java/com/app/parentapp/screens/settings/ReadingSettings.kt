/*
 * Builds a settings screen where the reader chooses between a Live news view and a digital Paper
 * view. It starts the view model's preference observation, then watches its readerPref LiveData so
 * the screen redraws when the stored preference changes. Two switch rows show which option is
 * current, and both hand the change to the same view model call. Translated strings are looked up
 * through TranslateString, and any text whose lookup returns null is left off the screen.
 */
package com.app.parentapp.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.parentapp.R
import com.app.parentapp.navigation.NavigationItem
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.ui.shared.SettingsSubscreenDescription
import com.sollario.livesdk.ui.shared.SettingsSubscreenTitle
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * isFromOnboarding decides where the heading comes from. A null value is treated the same as false
 * because the check is "== true".
 */
@Composable
fun ReadingSettings(
    settingsScreenViewModel: SettingsScreenViewModel,
    title: String,
    description: String,
    isFromOnboarding:Boolean?= true
) {
    // The Unit key makes this run once each time the composable enters composition, not on every
    // recomposition. It starts the preference observation that feeds readerPref, which the
    // switches below depend on.
    LaunchedEffect(Unit) {
        settingsScreenViewModel.observeSharedPreferences()
    }
    // The state is null until readerPref emits a value. While it is null, neither switch shows as
    // checked.
    val navigationState = settingsScreenViewModel.readerPref.observeAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // If the translation lookup returns null, no title is drawn at all, whichever branch would
        // have been taken.
        TranslateString.getTranslation(stringResource(R.string.ps_ReadingSettings_select_preferences))
            ?.let {
                    if(isFromOnboarding == true){
                        SettingsSubscreenTitle(it)
                    }else{
                        // Outside onboarding, a heading set on the view model takes priority. The
                        // translated default is used only when settingSubScreenTitle is null.
                        SettingsSubscreenTitle(settingsScreenViewModel.settingSubScreenTitle?:it)
                    }
            }
        // An empty description argument falls back to the translation of
        // "readingPreferencesDescription". Any non-empty description is shown exactly as passed.
        SettingsSubscreenDescription(description.ifEmpty {TranslateString.getTranslation("readingPreferencesDescription")})
        HorizontalDivider(
            modifier = Modifier.padding(top = 16.dp),
            thickness = 2.dp,
            color = LocalCustomColorPalette.current.dividerColor
        )
        // The Live option block holds a header row with its icon, label and switch, plus a hint
        // line underneath.
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.live_icon),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(horizontal = 8.dp, vertical = 0.dp)
                            .size(16.dp),
                        tint = LocalCustomColorPalette.current.iconColor
                    )
                    // The label is skipped when the translation is null, but the icon and switch
                    // still appear.
                    TranslateString.getTranslation(stringResource(R.string.ps_live_news))?.let {
                        Text(text = it, fontSize = 16.sp, fontWeight = FontWeight.Bold,style = MaterialTheme.typography.bodyMedium)
                    }
                }
                // Each switch is checked only when the observed preference equals its item's type.
                // Both switches therefore reflect one shared value rather than holding their own
                // state.
                Switch(
                    checked = (navigationState.value == NavigationItem.Live.type),
                    onCheckedChange = {
                        settingsScreenViewModel.updateReadingPrefs()
                    }
                )
            }
            // minLines reserves at least two lines of height and maxLines cuts the text off after
            // four, so both option blocks keep a steady size.
            TranslateString.getTranslation(stringResource(R.string.ps_show_only_the_topics_you_care))?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 4,
                    minLines = 2
                )
            }
        }
        // The Paper block matches the Live block in layout. It adds vertical padding of its own to
        // separate it from the block above.
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.editions_icon),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(horizontal = 8.dp, vertical = 0.dp)
                            .size(16.dp),
                        tint = LocalCustomColorPalette.current.iconColor
                    )
                    TranslateString.getTranslation(stringResource(R.string.ps_paper))?.let {
                        Text(text = it,fontSize = 16.sp, fontWeight = FontWeight.Bold,style = MaterialTheme.typography.bodyMedium)
                    }
                }
                // This switch ignores the new checked value, just like the Live switch. Both call
                // updateReadingPrefs with no argument, so how the preference changes is decided
                // entirely inside the view model.
                Switch(
                    checked = (navigationState.value == NavigationItem.Editions.type),
                    onCheckedChange = {
                        settingsScreenViewModel.updateReadingPrefs()
                    }
                )
            }
            // The Paper hint follows the same two-to-four line limits as the Live hint, and it is
            // omitted when its translation is null.
            TranslateString.getTranslation(stringResource(R.string.ps_a_digital_version_of_printed_newspaper_hint))?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 4,
                    minLines = 2
                )
            }
        }
    }
}

/** The editions settings page: download as you read, fit to width and double-page spread. */
@Composable
fun EditionsSettings(model: SettingsScreenViewModel) {
    Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
        model.settingSubScreenTitle?.let { SettingsSubscreenTitle(it) }
        EditionsSettingRow(stringResource(R.string.ps_editions_download_as_you_read), model.getDownloadAsYouReadState()) {
            model.toggleDownloadAsYouRead(it)
        }
        EditionsSettingRow(stringResource(R.string.ps_editions_fit_to_width), model.getFitToWidthSetting()) {
            model.toggleFitToWidth(it)
        }
        EditionsSettingRow(stringResource(R.string.ps_editions_double_page_spread), model.getDpsSetting()) {
            model.toggleDpsMode(it)
        }
    }
}

@Composable
private fun EditionsSettingRow(label: String, isSet: Boolean, onChange: (Boolean) -> Unit) {
    var checked by remember { mutableStateOf(isSet) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = TranslateString.getTranslation(label), style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = {
            checked = it
            onChange(it)
        })
    }
}
