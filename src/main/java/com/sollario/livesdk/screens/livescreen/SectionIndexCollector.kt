package com.sollario.livesdk.screens.livescreen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.sollario.livesdk.appconfig.DataItem
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for section index changes in the pager.
 *
 * Updates selected page index and triggers analytics.
 *
 * @property viewModel ViewModel for article operations
 * @property sectionIndex State for main section index
 * @property subSectionIndex State for subsection index
 * @property previousSectionIndex State for previous section tracking
 * @property listOfSubsections State list of current subsections
 * @property navTypeForAnalytics State for navigation type tracking
 */
class SectionIndexCollector (
    private val viewModel: LiveScreenViewModel,
    private val sectionIndex: MutableIntState,
    private val subSectionIndex: MutableIntState,
    private val previousSectionIndex: MutableIntState,
    private val listOfSubsections: State<List<DataItem?>?>,
    private val navTypeForAnalytics: MutableState<String>,
) : FlowCollector<Int>{
    override suspend fun emit(value: Int) {
        // The pair holds the section item first and its id second. Pages that map to no section
        // item are ignored entirely.
        viewModel.getSectionAndSubSectionForPageIndex(value).let { it ->
            if (it.first != null) {
                val sectionId = it.second
                sectionIndex.intValue = viewModel.getSelectedItem(sectionId)
                viewModel.currentFeedGuid = it.first?.feedguid
                viewModel.currentSectionName = sectionId
                viewModel.updateArticleList()

                // This stores the resolved section index, not the raw page value received.
                viewModel.setLastPageIndex(sectionIndex.intValue)
                // The section view is tracked on every page change, unlike the core-section event
                // below.
                viewModel.trackSectionView(it)

                // With a null id, the subsection index keeps its previous value.
                if (sectionId != null) {
                    subSectionIndex.intValue = viewModel.getSelectedPagerLocation(sectionId,
                        it.first!!.name!!)
                }

                // Core-section tracking fires only when the section index differs from the last
                // one. Paging within one section does not repeat it.
                if (sectionIndex.intValue != previousSectionIndex.intValue){
                    previousSectionIndex.intValue = sectionIndex.intValue
                    viewModel.trackCoreSectionUpdated(it)
                }
                //Track that a user changed tab in the News tab
                listOfSubsections.value?.let {list ->
                    viewModel.trackNewsTabEvent(list[if (subSectionIndex.intValue < list.size) subSectionIndex.intValue else 0], navTypeForAnalytics.value)
                }
            }
        }
    }
}
