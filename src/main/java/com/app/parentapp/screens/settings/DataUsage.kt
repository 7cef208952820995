/*
 * Renders a data-usage settings subscreen in Compose with three rows: a mobile-data switch, a
 * clear-cache row and an auto-delete row. State comes from SettingsScreenViewModel, whose
 * isClearDataStarted LiveData decides whether a blocking progress dialog is shown and whose
 * autoDeletePref LiveData supplies the label beside the auto-delete row. The switch takes its
 * starting value from the SDK singleton and reports each change through the reader's action
 * manager as an UPDATE_SETTING action. Tapping the clear-cache row opens ClearCacheDialog, which
 * starts clearing through the view model and closes itself, while ShowWaitingIndicator covers the
 * screen until clearing is no longer reported as started.
 */
package com.app.parentapp.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.app.parentapp.R
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.ui.shared.SettingsSubscreenDescription
import com.sollario.livesdk.ui.shared.SettingsSubscreenTitle
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.reader_sdk.component.action.Action
import com.sollario.timessdk.SdkManagerInstance

/**
 * Hosts the whole subscreen; the two dialogs are composed conditionally ahead of the Column, so
 * they appear over it only while their flags hold.
 */
@Composable
fun DataUsage(model: SettingsScreenViewModel = hiltViewModel()) {
    // Remembered across recompositions; the clear-cache row sets it to true and the dialog's
    // dismiss callback sets it back to false, so this flag alone controls whether ClearCacheDialog
    // is in the composition.
    var openAlertDialog = remember { mutableStateOf(false) }
    // Holds null until the LiveData first emits, so only an explicit true from the view model
    // shows the waiting indicator; null and false both fall to the else branch.
    var isClearing = model.isClearDataStarted.observeAsState()
    var autoDeletePref = model.autoDeletePref.observeAsState()
    val context = LocalContext.current


    // The constant key makes this run once when DataUsage enters the composition, not on each
    // recomposition, and it asks the view model to load the interval that autoDeletePref later
    // reports.
    LaunchedEffect(key1 = true, block = {
        model.getAutoDeleteInterval(context)
    })

    if (openAlertDialog.value) {
        ClearCacheDialog(model, {
            openAlertDialog.value = false
        })
    }

    if (isClearing.value == true) {
        // This dialog cannot be dismissed by the user, so it stays up until isClearDataStarted
        // stops being true and this branch is no longer taken.
        ShowWaitingIndicator()
    } else {
        Text("");
    }


    Column(
        modifier = Modifier
                .fillMaxSize()
                .padding(8.dp)
    ) {

        // Title
        SettingsSubscreenTitle(model.settingSubScreenTitle ?: TranslateString.getTranslation("dataUsage"))
        // The resource's text is passed through getTranslation, and when that yields null the
        // description is simply not drawn; the title above falls back to the "dataUsage"
        // translation only when the view model has no title.
        TranslateString.getTranslation(stringResource(R.string.ps_data_change_settings_hint))?.let {
            SettingsSubscreenDescription(it)
        }

        HorizontalDivider(modifier = Modifier.padding(top = 16.dp), thickness = Dp(2f), color = LocalCustomColorPalette.current.dividerColor)

        /******************** Mobile Data Switch ************************/
        Row(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TranslateString.getTranslation(stringResource(R.string.ps_data_mobile_data))?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold
                )
            }
            // The switch shows the inverse of the wifi-only flag: a flag of true gives an
            // unchecked switch, and when no SDK instance exists the elvis default of true also
            // leaves it unchecked. Because remember has no key, the SDK is read only once per
            // entry into the composition.
            var checked by remember {
                mutableStateOf(!(SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() ?: true))
            }

            // Local state is updated before the action is sent, so the switch moves even if
            // sending fails or no manager is reachable.
            Switch(
                checked = checked,
                onCheckedChange = {
                    checked = it
                    try {
                        val action = Action(Action.ActionName.UPDATE_SETTING, this.javaClass.getSimpleName())
                        action.addParam(Action.ActionParam.FLAG, "downloadOnWifiOnly")
                        // The value is inverted back to the flag's meaning, so turning the switch
                        // on sends false for downloadOnWifiOnly.
                        action.addParam(Action.ActionParam.VALUE, !it)
                        // If the SDK instance, reader manager or action manager is null, the safe
                        // calls skip notify and no action is sent.
                        SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()?.notify(action)
                    } catch (e: Throwable) {
                        // Any Throwable from building or sending the action is only printed, so
                        // the callback returns normally and the switch keeps its new state.
                        e.printStackTrace()
                    }
                }
            )
        }

        /******************** Clear Cache ************************/
        HorizontalDivider(thickness = Dp(2f), color = LocalCustomColorPalette.current.dividerColor)
        // The whole row is clickable and only raises the dialog flag; no clearing starts until the
        // dialog's clear button is pressed.
        Row(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 16.dp)
                    .clickable { openAlertDialog.value = true },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TranslateString.getTranslation(stringResource(R.string.ps_data_clear_cache))?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold
                )
            }
            Icon(
                Icons.Filled.KeyboardArrowRight, "",
                tint = LocalCustomColorPalette.current.iconTintColor
            )
        }

        /******************** Auto Delete Editions ************************/
        HorizontalDivider(thickness = Dp(2f), color = LocalCustomColorPalette.current.dividerColor)
        Row(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 16.dp)
                    .clickable {
                        // The context is handed to the view model, which shows the auto-delete
                        // choices itself; the chosen value comes back through autoDeletePref.
                        model.showAutoDeleteOptions(context = context)
                    },
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment =
        Alignment.CenterVertically
        ) {
            TranslateString.getTranslation(stringResource(R.string.ps_data_auto_delete_editions))?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold
                )
            }

            // A missing preference becomes an empty string before translation, and the label is
            // drawn only when getTranslation returns non-null.
            TranslateString.getTranslation(autoDeletePref.value ?: "")?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    fontSize = 12.sp,
                    color = LocalCustomColorPalette.current.grayTextColor
                )
            }

        }

        HorizontalDivider(thickness = Dp(2f), color = LocalCustomColorPalette.current.dividerColor)
    }
}


/**
 * Confirmation dialog for clearing the cache; the caller owns its visibility and hides it through
 * onDismissRequest.
 */
@Composable
fun ClearCacheDialog(settingsScreenViewModel: SettingsScreenViewModel, onDismissRequest: () -> Unit) {
    val context = LocalContext.current

    // Back presses and outside taps go through the caller's callback, which in DataUsage resets
    // openAlertDialog.
    Dialog(onDismissRequest = { onDismissRequest() }) {
        Card(
            modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .fillMaxWidth()
                    .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
        ) {

            TranslateString.getTranslation(stringResource(R.string.ps_data_clear_cache))?.let {
                Text(
                    text = it,
                    modifier = Modifier
                            .background(MaterialTheme.colorScheme.background)
                            .wrapContentSize(align = Alignment.Center)
                            .fillMaxWidth()
                            .padding(16.dp),
                    fontSize = 22.sp,
                    textAlign = TextAlign.Start,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            TranslateString.getTranslation(stringResource( R.string.ps_data_clearing_the_cache_msg ))?.let {
                Text(
                    text = it,
                    modifier = Modifier
                            .background(MaterialTheme.colorScheme.background)
                            .wrapContentSize(align = Alignment.Center)
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp,  bottom = 8.dp),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The clear button assigns openLoadingBar a fresh state set to true, starts clearCache
            // and then closes the dialog at once without waiting for clearing to finish; progress
            // is shown by DataUsage through isClearDataStarted.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Clear Button
                Button(
                    onClick = {
                        settingsScreenViewModel.openLoadingBar = mutableStateOf(true)
                        settingsScreenViewModel.clearCache(context)
                        onDismissRequest()
                    },
                    modifier = Modifier
                            .padding(horizontal = 16.dp, vertical = 16.dp)
                            .fillMaxWidth(),
                    shape = RectangleShape
                ) {
                    TranslateString.getTranslation(stringResource( R.string.ps_data_clear_cache))?.let {
                        Text(
                            text = it, fontSize = 20.sp
                        )

                    }
                }
                // Cancel Button
                OutlinedButton(
                    onClick = {
                        onDismissRequest()
                    },
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp),
                    shape = RectangleShape,
                    border = BorderStroke(1.dp, LocalCustomColorPalette.current.textColor)
                ) {
                    // Cancel only calls onDismissRequest, so the view model is not touched.
                    TranslateString.getTranslation(stringResource( R.string.ps_cancel))?.let {
                        Text(
                            text = it, fontSize = 20.sp
                        )

                    }
                }
            }
        }
    }
}

/**
 * Modal spinner shown while cache clearing runs.
 */
@Composable
fun ShowWaitingIndicator() {
    // The empty dismiss handler ignores back presses and outside taps, so the dialog goes away
    // only when its caller stops composing it.
    Dialog(onDismissRequest = { }) {
        Card(
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier
                    .padding(20.dp)
                    .fillMaxWidth(),
        ) {

            Box(
                modifier = Modifier
                        .wrapContentSize()
                        .background(MaterialTheme.colorScheme.background)
                        .padding(20.dp)
            ) {
                // No progress value is given, so the indicator is indeterminate and spins until
                // the dialog is removed.
                CircularProgressIndicator(modifier = Modifier.wrapContentSize())
            }
        }
    }

}
