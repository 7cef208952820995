package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.usecases.GetDownloadsUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodeFromDBUseCase
import com.sollario.livesdk.viewmodels.PodcastViewerScreenViewModel

/** Builds one PodcastViewerScreenViewModel and keeps it for every caller. */
class PodcastViewerScreenViewModelFactory(
    private val getPodcastEpisodeFromDBUseCase: GetPodcastEpisodeFromDBUseCase,
    private val getDownloadsUseCase: GetDownloadsUseCase,
    private val podcastEpisodeEntityMapper: PodcastEpisodeEntityMapper
) : Factory<PodcastViewerScreenViewModel> {

    private var podcastViewerScreenViewModel: PodcastViewerScreenViewModel? = null

    override fun create(): PodcastViewerScreenViewModel =
        podcastViewerScreenViewModel ?: PodcastViewerScreenViewModel(
            getPodcastEpisodeFromDBUseCase, getDownloadsUseCase, podcastEpisodeEntityMapper
        ).also { podcastViewerScreenViewModel = it }
}
