/*
 * Turns a list of sections into feed loads. Called as a function, the launcher starts one
 * coroutine per section in the given scope. Each coroutine asks the view model to fetch articles
 * for every sub-section with a non-empty feed guid. No launch is awaited.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.appconfig.SectionsItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FeedConfigLauncher(
    private val scope: CoroutineScope,
    private val viewModel: LiveScreenViewModel,
    private val isTablet: Boolean
) : (List<SectionsItem>) -> Unit {
    override fun invoke(sections: List<SectionsItem>) {
        for (section in sections) {
            scope.launch {
                loadSectionFeed(section, viewModel, isTablet)
            }
        }
    }
}

/** Loads (and caches) the feed of each of the section's sub-sections that names one. */
fun loadSectionFeed(section: SectionsItem, viewModel: LiveScreenViewModel, isTablet: Boolean) {
    section.data?.forEach { subSection ->
        subSection?.feedguid?.takeIf { it.isNotEmpty() }?.let {
            // A missing sub-section name is passed as an empty string.
            viewModel.fetchArticlesForSubSection(subSection.name ?: "", it, isTablet)
        }
    }
}
