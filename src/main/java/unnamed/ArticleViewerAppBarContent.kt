package unnamed

import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArticleViewerAppBarContent(
    viewModel: ArticleViewerViewModel,
    color: Long,
    context: Context,
    scrollBehavior: TopAppBarScrollBehavior,
    snackbarHostState: SnackbarHostState,
    navigateUp: () -> Unit,
    isBookmarkedState: MutableState<Boolean>,
    dataItemState: MutableState<ArticlesItem?>
) {
    // Both states are read here, so this recomposes when the bookmark flag or current article
    // changes. The values passed to TopBar are snapshots taken at composition.
    val isBookmarked = isBookmarkedState.value
    val dataItem = dataItemState.value
    TopBar(
        isBookmarked,
        dataItem,
        viewModel,
        Color(color),
        context,
        scrollBehavior,
        snackbarHostState,
        navigateUp
    )
}
