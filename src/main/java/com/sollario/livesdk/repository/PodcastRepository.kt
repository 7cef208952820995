package com.sollario.livesdk.repository

import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.model.PodcastEpisode

/** Podcast episodes kept on the device, and the episodes whose download was started. */
interface PodcastRepository {
    suspend fun getPodcastEpisodesByPodcast(podcastId: Long): List<PodcastEpisode>
    suspend fun getPodcastEpisodeById(episodeId: Long): PodcastEpisodeEntity?
    suspend fun addDownloadedEpisode(episode: PodcastEpisode)
    suspend fun deleteAllDownloadedEpisodes()
}
