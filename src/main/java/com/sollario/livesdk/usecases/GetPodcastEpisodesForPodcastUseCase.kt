/*
 * Fetches all episodes of one podcast through the repository and reports progress as a cold Flow
 * of Resource: Loading, then Success with the list or an Error.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PodcastRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPodcastEpisodesForPodcastUseCase(private val podcastRepository: PodcastRepository) {
    operator fun invoke(
        podcastId: Long
    ): Flow<Resource<List<PodcastEpisode>>> = flow {
        try {
            emit(Resource.Loading())

            val episodes = podcastRepository.getPodcastEpisodesByPodcast(podcastId)
            // An empty list is reported as an Error rather than Success, so a Success here always
            // carries at least one episode.
            if (episodes.isNotEmpty()) {
                emit(Resource.Success(episodes))
            } else {
                emit(Resource.Error("No episodes were returned"))
            }

        } catch (e: Exception) {
            emit(
                Resource.Error(
                    e.message ?: "There was an error getting the podcast episodes"
                )
            )
        }
    }
}
