/*
 * Handles pager screen events: in-section navigation animates the pager to the given page, and
 * most-read navigation opens an article screen route. Other event types are ignored.
 */
package unnamed

import android.net.Uri
import androidx.compose.foundation.pager.PagerState
import androidx.navigation.NavController
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.presentation.ScreenEvents
import kotlinx.coroutines.flow.FlowCollector

class ArticlePagerNavigationCollector(
    private val pagerState: PagerState,
    private val navController: NavController
) : FlowCollector<ScreenEvents> {
    override suspend fun emit(events: ScreenEvents) {
        if (events is ScreenEvents.NavigateToInSectionArticle) {
            pagerState.animateScrollToPage(events.index)
        }
        if (events is ScreenEvents.NavigateToMostReadArticle) {
            // sectionName and category are URI-encoded. A blank uniqueId becomes a single space so
            // its path segment is never empty.
            navController.navigate(
                "${Screens.ArticleScreen.route}/" +
                        "${events.articleId}/${events.feedGuid}/${events.index}/${events.section}/" +
                        "${events.subsection}/${Uri.encode(events.sectionName)}/" +
                        "${Uri.encode(events.category)}/${events.uniqueId.ifBlank { " " }}/Navigation"
            )
        }
    }
}
