package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.TopicSelectorViewModel

/** Builds a new TopicSelectorViewModel for each visit of the topic selector, which fills its lists from the config and the stored topics. */
class TopicSelectorViewModelFactory(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<TopicSelectorViewModel> {

    override fun create(): TopicSelectorViewModel = TopicSelectorViewModel(getAppConfigResponseUseCase)
}
