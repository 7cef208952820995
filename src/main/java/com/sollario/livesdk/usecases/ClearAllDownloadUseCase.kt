package com.sollario.livesdk.usecases

import com.sollario.livesdk.repository.DownloadsRepository
import com.sollario.livesdk.repository.PodcastRepository

/** Forgets every download: the downloads list and the downloaded podcast episodes. */
class ClearAllDownloadUseCase(
    private val downloadsRepository: DownloadsRepository,
    private val podcastRepository: PodcastRepository
) {
    suspend operator fun invoke() {
        downloadsRepository.deleteAllDownloads()
        podcastRepository.deleteAllDownloadedEpisodes()
    }
}
