/*
 * Lazily builds a PodcastBookmarksViewModel from the downloads use case and returns the same
 * instance on every later create call.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetDownloadsUseCase
import com.sollario.livesdk.viewmodels.PodcastBookmarksViewModel

/** Builds one PodcastBookmarksViewModel and keeps it for every caller. */
class PodcastBookmarksViewModelFactory(
    private val getDownloadsUseCase: GetDownloadsUseCase
) : Factory<PodcastBookmarksViewModel> {

    /**
     * Set by the first create and never cleared.
     */
    private var podcastBookmarksViewModel: PodcastBookmarksViewModel? = null

    override fun create(): PodcastBookmarksViewModel =
        podcastBookmarksViewModel ?: PodcastBookmarksViewModel(getDownloadsUseCase)
            .also { podcastBookmarksViewModel = it }
}
