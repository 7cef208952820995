package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.PodcastViewerViewModel

/** Builds one PodcastViewerViewModel and keeps it for every caller. */
class PodcastViewerViewModelFactory(
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<PodcastViewerViewModel> {

    private var podcastViewerViewModel: PodcastViewerViewModel? = null

    override fun create(): PodcastViewerViewModel =
        podcastViewerViewModel ?: PodcastViewerViewModel(getAppConfigResponseUseCase)
            .also { podcastViewerViewModel = it }
}
