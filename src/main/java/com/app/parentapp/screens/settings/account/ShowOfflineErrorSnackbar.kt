/*
 * Shows the offline error message in a snackbar after passing it through TranslateString. It
 * suspends until the snackbar is dismissed, so it must run in a coroutine.
 */
package com.app.parentapp.screens.settings.account

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.app.parentapp.R
import com.sollario.livesdk.util.translation.TranslateString

suspend fun showOfflineErrorSnackbar(context: Context, snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        TranslateString.getTranslation(context.getString(R.string.ps_offline_error_message)),
    )
}
