package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.sollario.livesdk.viewmodels.LiveScreenViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Callback for tab selection events.
 *
 * Updates indices and triggers programmatic scroll.
 *
 * @property coroutineScope Scope for async operations
 * @property sectionIndex State for main section index
 * @property subSectionIndex State for subsection index
 * @property navTypeForAnalytics State for navigation analytics
 * @property viewModel ViewModel providing page number logic
 * @property pagerState PagerState to scroll
 */
class SectionTabSelectedListener(
    private val coroutineScope: CoroutineScope,
    private val sectionIndex: MutableIntState,
    private val subSectionIndex: MutableIntState,
    private val navTypeForAnalytics: MutableState<String>,
    private val viewModel: LiveScreenViewModel,
    private val pagerState: PagerState,
) : (Int) -> Unit{
    override fun invoke(index: Int) {
        // Indices are set at once, before the scroll runs. Selecting a tab always resets to its
        // first subsection.
        sectionIndex.intValue = index
        subSectionIndex.intValue = 0
        // This labels the analytics for the page change that this tab tap causes.
        navTypeForAnalytics.value = "Navigation"
        // scrollToPage suspends, so the page lookup and scroll run in a coroutine. The pager jumps
        // to the page without animating.
        coroutineScope.launch {
            val page = viewModel.calculatePageNumberForSectionTab(index)
            pagerState.scrollToPage(page)
        }
    }
}
