package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.sollario.livesdk.ui.shared.CustomSnackBar

/**
 * Closing dismisses whichever snackbar the host currently shows, not necessarily snackbarData. It
 * does nothing when none is showing.
 */
class ArticleViewerSnackbarContent(
    private val snackbarHostState: SnackbarHostState
) : @Composable (SnackbarData) -> Unit {
    @Composable
    override fun invoke(snackbarData: SnackbarData) {
        CustomSnackBar(
            snackbarText = snackbarData.visuals.message,
            backgroundColor = MaterialTheme.colorScheme.primary,
            onClose = { snackbarHostState.currentSnackbarData?.dismiss() })
    }
}
