package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.TopicSelectorViewModel

/** Builds one TopicSelectorViewModel and keeps it for every caller. */
class TopicSelectorViewModelFactory(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<TopicSelectorViewModel> {

    private var topicSelectorViewModel: TopicSelectorViewModel? = null

    override fun create(): TopicSelectorViewModel =
        topicSelectorViewModel ?: TopicSelectorViewModel(getAppConfigResponseUseCase)
            .also { topicSelectorViewModel = it }
}
