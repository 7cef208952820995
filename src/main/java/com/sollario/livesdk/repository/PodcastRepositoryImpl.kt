package com.sollario.livesdk.repository

import com.sollario.livesdk.data.dao.DownloadsDao
import com.sollario.livesdk.data.dao.PodcastDao
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.mapper.DownloadPodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.managers.download.DownloadStatus

/**
 * Episodes of a podcast come from the podcastEpisodes table; an episode whose enclosure has been
 * downloaded (a downloads row with that URL) is marked DOWNLOAD_FINISHED.
 */
class PodcastRepositoryImpl(
    private val podcastDao: PodcastDao,
    private val downloadsDao: DownloadsDao,
    private val podcastEpisodeEntityMapper: PodcastEpisodeEntityMapper,
    private val downloadPodcastEpisodeEntityMapper: DownloadPodcastEpisodeEntityMapper
) : PodcastRepository {

    override suspend fun getPodcastEpisodesByPodcast(podcastId: Long): List<PodcastEpisode> {
        val downloadedUrls = downloadsDao.getAllDownloads().mapNotNull { it.downloadUrl }.toSet()
        return podcastDao.getPodcastEpisodesByPodcast(podcastId).map { entity ->
            podcastEpisodeEntityMapper.mapEntityToModel(entity).also {
                if (it.enclosure in downloadedUrls) it.downloadStatus = DownloadStatus.DOWNLOAD_FINISHED
            }
        }
    }

    override suspend fun getPodcastEpisodeById(episodeId: Long): PodcastEpisodeEntity? =
        podcastDao.getPodcastEpisodeById(episodeId)

    override suspend fun addDownloadedEpisode(episode: PodcastEpisode) {
        podcastDao.insertDownloadedEpisode(downloadPodcastEpisodeEntityMapper.mapModelToEntity(episode))
    }

    override suspend fun deleteAllDownloadedEpisodes() {
        podcastDao.deleteAllDownloadedEpisodes()
    }
}
