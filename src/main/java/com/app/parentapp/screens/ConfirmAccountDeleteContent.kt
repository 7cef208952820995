/*
 * Builds the body of an account-deletion confirmation: a translated title and explanation, then a
 * confirm button that asks SettingsScreenViewModel to delete the account, and a gray cancel
 * button. Both buttons end by calling the same onDismissRequest from the caller, so the host
 * closes either way. The two private factory functions turn the view model, context and callback
 * into no-argument click lambdas.
 */
package com.app.parentapp.screens

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.parentapp.R
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.util.translation.TranslateString

//Click on the delete button
private fun ConfirmAccountDeleteClick(
    settingsScreenViewModel: SettingsScreenViewModel, context: Context, onDismissRequest: () -> Unit
): () -> Unit {
    // Deletion is started before dismissal. The context must be an Activity, because the cast
    // throws ClassCastException for any other Context, such as an application context.
    return { settingsScreenViewModel.deleteAccount(context as Activity); onDismissRequest.invoke() }
}

//Calls onDismissRequest
private fun ConfirmAccountDeleteDismiss(
    onDismissRequest: () -> Unit
): () -> Unit {
    // Adds nothing beyond onDismissRequest itself; it only gives the cancel button a lambda built
    // the same way as the confirm one.
    return { onDismissRequest.invoke() }
}

/**
 * Returns a ColumnScope content lambda, so the caller chooses the container it is placed in.
 */
internal fun ConfirmAccountDeleteContent(onDismissRequest: () -> Unit, settingsScreenViewModel: SettingsScreenViewModel, context: Context): @Composable ColumnScope.() -> Unit {
    return {
        // getTranslation may return null, and then the title Text is skipped entirely rather than
        // shown empty.
        TranslateString.getTranslation(stringResource(R.string.ps_settings_delete_account))?.let { it: String ->
            Text(it,
                Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .wrapContentSize(Alignment.Center)
                    .fillMaxWidth()
                    .padding(0.dp, 16.dp, 0.dp, 16.dp), fontSize = 16.sp, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
        }
        // The explanation follows the same null rule, at a smaller 12 sp size and without the
        // title's vertical padding.
        TranslateString.getTranslation(stringResource(R.string.ps_settings_delete_account_text))?.let { it: String ->
            Text(it,
                Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .wrapContentSize(Alignment.Center)
                    .fillMaxWidth(), fontSize = 12.sp, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        }
        Column(Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background), Arrangement.Top, Alignment.CenterHorizontally) {
            // This handler is created anew on every recomposition, whereas remember keeps the
            // cancel handler below until onDismissRequest changes.
            Button(
                onClick = ConfirmAccountDeleteClick(settingsScreenViewModel, context, onDismissRequest), modifier = Modifier
                    .fillMaxWidth()
                    .padding(0.dp, 16.dp), content = `ComposableSingletons$SettingsTabKt`.lambda_5)
            Button(
                onClick = remember(onDismissRequest) { ConfirmAccountDeleteDismiss(onDismissRequest) },
                modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = localCustomColorPalette.current.grayTextColor), content = `ComposableSingletons$SettingsTabKt`.lambda_6
            )
        }
    }
}
