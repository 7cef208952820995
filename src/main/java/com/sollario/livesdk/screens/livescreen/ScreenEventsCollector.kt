/*
 * Routes live-screen events to their handlers: article navigation goes to the injected callback, a
 * downloaded config starts a most-read fetch on the view model, and every other event is ignored.
 */
package com.sollario.livesdk.screens.livescreen

import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.viewmodels.LiveScreenViewModel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for LiveScreen events.
 *
 * Handles:
 * - NavigateToArticle: Triggers article navigation
 * - ConfigDownloaded: Fetches most read articles
 *
 * @property selectedItem Callback for article navigation
 * @property viewModel ViewModel instance
 */
class ScreenEventsCollector(
    private val selectedItem: (String, String, String, Int, Int, Int, String, String, Boolean) -> Unit,
    private val viewModel: LiveScreenViewModel
) : FlowCollector<ScreenEvents>{
    override suspend fun emit(events: ScreenEvents) {
        when (events) {
            is ScreenEvents.NavigateToArticle -> {
                // Arguments are positional: the second is always a single space, and the section
                // name and category are trimmed before forwarding.
                selectedItem(
                    events.uniqueId,
                    " ",
                    events.feedGuid,
                    events.index,
                    events.section,
                    events.subsection,
                    events.sectionName.trim(),
                    events.category.trim(),
                    (events.showPaywall)
                )
            }
            is ScreenEvents.ConfigDownloaded -> {
                // Fetches only when both the most-read widget and its feed are non-null; otherwise
                // the event does nothing.
                events.appConfig.mostReadSectionWidget?.let {
                    it.feed?.let { feed ->
                        viewModel.fetchMostReadArticles(feed)
                    }
                }
            }
            else -> {}
        }
    }

}
