/*
 * Supplies a snackbar host's content, drawing a custom snackbar with the shown message on the
 * theme's primary color.
 */
package com.app.parentapp.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.sollario.livesdk.ui.shared.CustomSnackBar

/**
 * The dismiss handler is remembered per host state and dismisses whatever snackbar is current when
 * it runs, or nothing if none is shown.
 */
private fun snackbarContent(
    snackbarHostState: SnackbarHostState
): @Composable (SnackbarData) -> Unit = { data ->
    CustomSnackBar(
        message = data.visuals.message,
        containerColor = MaterialTheme.colorScheme.primary,
        onDismiss = remember(snackbarHostState) {
            { snackbarHostState.currentSnackbarData?.dismiss() }
        }
    )
}
