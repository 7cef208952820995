/*
 * Handles a subsection tab tap by tagging the navigation type for analytics, then scrolling the
 * pager to the page the view model computes from the current section index and the tapped tab.
 */
package com.sollario.livesdk.screens.livescreen

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.sollario.livesdk.viewmodels.LiveScreenViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * As an (Int) -> Unit it can be passed wherever a tab-click lambda is expected.
 */
class SectionTabClickHandler(
    private val coroutineScope: CoroutineScope,
    private val navTypeForAnalytics: MutableState<String>,
    private val viewModel: LiveScreenViewModel,
    private val pagerState: PagerState,
    private val sectionIndex: MutableIntState
) : (Int) -> Unit {
    override fun invoke(tabIndex: Int) {
        navTypeForAnalytics.value = "Navigation"
        coroutineScope.launch {
            val pageNumber = viewModel.calculatePageNumberForSubSectionTab(sectionIndex.intValue, tabIndex)
            // scrollToPage suspends, so it runs inside launch.
            pagerState.scrollToPage(pageNumber)
        }
    }
}
