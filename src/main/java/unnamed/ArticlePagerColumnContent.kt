package unnamed

import androidx.compose.foundation.lazy.LazyListScope
import com.sollario.livesdk.screens.articleviewerscreen.ArticleWidgets
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel

/**
 * Shows one pager page as a single lazy list item, the config's section widgets under it.
 */
class ArticlePagerColumnContent(
    private val viewModel: ArticleViewerViewModel,
    private val page: Int
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            ArticlePage(viewModel, page)
            ArticleWidgets(viewModel)
        }
    }
}
