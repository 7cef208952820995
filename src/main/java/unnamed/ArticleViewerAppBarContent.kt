package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

@OptIn(ExperimentalMaterial3Api::class)
class ArticleViewerAppBarContent(
    private val viewModel: ArticleViewerViewModel,
    private val color: Long,
    private val context: Context,
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val snackbarHostState: SnackbarHostState,
    private val navigateUp: () -> Unit,
    private val isBookmarkedState: MutableState<Boolean>,
    private val dataItemState: MutableState<ArticlesItem?>
) : @Composable AnimatedVisibilityScope.() -> Unit {
    /**
     * Both states are read inside this composable, so this scope recomposes when the bookmark flag
     * or current article changes. The values passed to TopBar are snapshots taken at composition.
     */
    @Composable
    override fun invoke(visibilityScope: AnimatedVisibilityScope) {
        val isBookmarked = isBookmarkedState.value
        val dataItem = dataItemState.value
        TopBar(
            isBookmarked,
            dataItem,
            viewModel,
            color,
            context,
            scrollBehavior,
            snackbarHostState,
            navigateUp
        )
    }
}
