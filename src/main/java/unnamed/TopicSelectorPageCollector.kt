/*
 * Syncs the selected tab with the pager: on each emission it ignores the value and copies the
 * pager's current page.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

private class TopicSelectorPageCollector(
    private val pagerState: PagerState,
    private val selectedTabIndex: MutableIntState
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        selectedTabIndex.intValue = pagerState.currentPage
    }
}
