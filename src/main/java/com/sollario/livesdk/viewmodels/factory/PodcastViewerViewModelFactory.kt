/*
 * Lazily builds a PodcastViewerViewModel from the podcast data use case and returns that instance
 * on every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetPodcastDataUseCase
import com.sollario.livesdk.viewmodels.PodcastViewerViewModel

/** Builds one PodcastViewerViewModel and keeps it for every caller. */
class PodcastViewerViewModelFactory(
    private val getPodcastDataUseCase: GetPodcastDataUseCase
) : Factory<PodcastViewerViewModel> {

    /**
     * Set once by create and never cleared.
     */
    private var podcastViewerViewModel: PodcastViewerViewModel? = null

    override fun create(): PodcastViewerViewModel =
        podcastViewerViewModel ?: PodcastViewerViewModel(getPodcastDataUseCase)
            .also { podcastViewerViewModel = it }
}
