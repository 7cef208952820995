package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.repository.PodcastRepository

/** Records an episode whose download has been started in the downloaded-episodes list. */
class UpdateDownloadPodcastEpisodesList(private val podcastRepository: PodcastRepository) {
    suspend operator fun invoke(episode: PodcastEpisode) {
        podcastRepository.addDownloadedEpisode(episode)
    }
}
