/*
 * Handles pager page changes. It records a view for the newly shown article unless that article is
 * already the SDK's last opened one, stores it as last opened and hides the slider. It then saves
 * the page index and calls pageChanged.
 */
package unnamed

import android.util.Log
import androidx.compose.runtime.State
import com.sollario.livesdk.LastArticle
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.viewmodels.ArticleViewerViewModel
import kotlinx.coroutines.flow.FlowCollector

class ArticlePagerPageCollector(
    private val articles: State<List<ArticlesItem>?>,
    private val viewModel: ArticleViewerViewModel,
    private val navigationType: String,
    private val pageChanged: (Int) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(index: Int) {
        articles.value?.get(index)?.let {
            if (SollaRioSdk.lastOpenedArticle?.guid != it.uniqueID) {
                // This runs before pageIndex is overwritten below. An index that differs from the
                // stored one is tagged "Swipe"; the starting page uses navigationType, or
                // "Navigation" when that is blank.
                if (index != viewModel.pageIndex) {
                    viewModel.trackArticleView(it, "Swipe")
                } else {
                    viewModel.trackArticleView(
                        it,
                        navigationType.ifBlank { "Navigation" })
                }
            }
            // uniqueID must be non-null here or the !! throws. A missing feed guid becomes a
            // single space.
            val article = LastArticle(
                it.uniqueID!!,
                viewModel.articleJson,
                it.articleFeedGuid ?: " ",
                viewModel.sectionName,
                viewModel.sectionName,
                index,
                viewModel.section,
                viewModel.subSection
            )
            viewModel.showSlider = false
            SollaRioSdk.lastOpenedArticle = article
        }
        Log.d("ArticleViewer", "Page changed to $index")
        viewModel.pageIndex = index
        pageChanged(index)
    }
}
