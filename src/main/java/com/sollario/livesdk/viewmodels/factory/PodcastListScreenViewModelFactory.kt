/*
 * Lazily builds a PodcastListViewModel from its three injected parts, passed in constructor order.
 * That same instance is returned on every create call after the first.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.usecases.GetPodcastEpisodesForPodcastUseCase
import com.sollario.livesdk.usecases.UpdateDownloadPodcastEpisodesList
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.PodcastListViewModel

/** Builds one PodcastListViewModel and keeps it for every caller. */
class PodcastListScreenViewModelFactory(
    private val getPodcastEpisodesForPodcastUseCase: GetPodcastEpisodesForPodcastUseCase,
    private val updateDownloadPodcastEpisodesList: UpdateDownloadPodcastEpisodesList,
    private val getAppConfigResponseUseCase: GetAppConfigResponseUseCase
) : Factory<PodcastListViewModel> {

    /**
     * Null until the first create; nothing resets it, so all callers share the one instance and
     * its state.
     */
    private var podcastListViewModel: PodcastListViewModel? = null

    override fun create(): PodcastListViewModel =
        podcastListViewModel ?: PodcastListViewModel(getPodcastEpisodesForPodcastUseCase, updateDownloadPodcastEpisodesList, getAppConfigResponseUseCase)
            .also { podcastListViewModel = it }
}
