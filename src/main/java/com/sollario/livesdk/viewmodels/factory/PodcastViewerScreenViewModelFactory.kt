/*
 * Creates a new PodcastViewerScreenViewModel on each create call from the episode use case, the
 * downloads use case and the entity mapper. Nothing is cached between calls.
 */
package com.sollario.livesdk.viewmodels.factory

import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.usecases.GetDownloadsUseCase
import com.sollario.livesdk.usecases.GetPodcastEpisodeFromDBUseCase
import com.sollario.livesdk.viewmodels.PodcastViewerScreenViewModel

/** Builds a new PodcastViewerScreenViewModel for each viewer, so none shows an episode viewed before. */
class PodcastViewerScreenViewModelFactory(
    private val getPodcastEpisodeFromDBUseCase: GetPodcastEpisodeFromDBUseCase,
    private val getDownloadsUseCase: GetDownloadsUseCase,
    private val podcastEpisodeEntityMapper: PodcastEpisodeEntityMapper
) : Factory<PodcastViewerScreenViewModel> {

    /**
     * The caller must keep the returned instance, because a second call gives an unrelated one.
     */
    override fun create(): PodcastViewerScreenViewModel =
        PodcastViewerScreenViewModel(getPodcastEpisodeFromDBUseCase, getDownloadsUseCase, podcastEpisodeEntityMapper)
}
