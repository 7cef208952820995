package com.sollario.livesdk.screens.livescreen

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

import com.sollario.livesdk.ui.shared.CustomSnackBar

/**
 * Custom snackbar display for LiveScreen.
 *
 * Wraps [CustomSnackBar] with dismiss action support.
 *
 * @param snackbarHostState Host state for dismiss action
 * @param data Snackbar message and action data
 */
@Composable
private fun LiveScreenSnackbar(
    snackbarHostState: SnackbarHostState,
    data: SnackbarData,
) {
    // Dismiss acts on whichever snackbar is current on the host, not on data itself. If no
    // snackbar is showing, it does nothing.
    CustomSnackBar(
        containerColor = MaterialTheme.colorScheme.primary,
        message = data.visuals.message,
        onDismiss = { snackbarHostState.currentSnackbarData?.performAction() }
    )
}
