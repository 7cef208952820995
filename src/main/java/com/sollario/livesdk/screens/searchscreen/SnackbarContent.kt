package com.sollario.livesdk.screens.searchscreen

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.sollario.livesdk.ui.shared.CustomSnackBar

/**
 * Displays the content of a Snackbar.
 * @param snackbarHostState The [SnackbarHostState] used to control the Snackbar state.
 */
private class SnackbarContent(private val snackbarHostState: SnackbarHostState) {
    @Composable
    operator fun invoke(data: SnackbarData) {
        // The dismiss lambda is remembered per host state, so it keeps one identity across
        // recompositions; it dismisses whichever snackbar is current, not necessarily data.
        CustomSnackBar(
            message = data.visuals.message,
            textColor = MaterialTheme.colorScheme.primary,
            onDismiss = remember(snackbarHostState) { { snackbarHostState.currentSnackbarData?.dismiss() } },
        )
    }
}
