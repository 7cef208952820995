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
            // Each section loads in its own coroutine, so feeds load concurrently; an empty list
            // launches nothing.
            scope.launch {
                loadSectionFeed(section, viewModel, isTablet)
            }
        }
    }
}
