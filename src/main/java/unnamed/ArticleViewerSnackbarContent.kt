package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.sollario.livesdk.ui.shared.CustomSnackBar

/**
 * Closing performs the action (undo) of whichever snackbar the host currently shows, not necessarily
 * snackbarData. It does nothing when none is showing.
 */
@Composable
fun ArticleViewerSnackbarContent(
    snackbarHostState: SnackbarHostState,
    snackbarData: SnackbarData
) {
    CustomSnackBar(
        message = snackbarData.visuals.message,
        containerColor = MaterialTheme.colorScheme.primary,
        onDismiss = { snackbarHostState.currentSnackbarData?.performAction() })
}
