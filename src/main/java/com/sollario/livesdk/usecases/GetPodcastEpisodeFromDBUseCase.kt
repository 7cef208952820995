/*
 * Wraps a single repository lookup of a stored podcast episode by id in a cold Flow of Resource
 * states: Loading first, then Success or Error, with nothing run until a collector starts it.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.repository.PodcastRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPodcastEpisodeFromDBUseCase(private val podcastRepository: PodcastRepository) {
    operator fun invoke(
        episodeId: Long
    ): Flow<Resource<PodcastEpisodeEntity>> = flow {
        try {
            emit(Resource.Loading())

            val episode = podcastRepository.getPodcastEpisodeById(episodeId)
            // A null result becomes an Error, so a run that throws nothing emits exactly two
            // values: Loading and one outcome.
            if (episode != null) {
                emit(Resource.Success(episode))
            } else {
                emit(Resource.Error("No episode was returned"))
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
