package com.sollario.livesdk.repository

import com.sollario.livesdk.data.dao.DownloadsDao
import com.sollario.livesdk.data.dao.PodcastDao
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.mapper.DownloadPodcastEpisodeEntityMapper
import com.sollario.livesdk.data.mapper.PodcastEpisodeEntityMapper
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.managers.download.DownloadStatus
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Episodes of a podcast come from the podcastEpisodes table, its channel record first and then the
 * episodes newest first (an episode keeps the id it was first stored with, so a new one is stored
 * last); an episode whose enclosure has been downloaded (a downloads row with that URL) is marked
 * DOWNLOAD_FINISHED.
 */
class PodcastRepositoryImpl(
    private val podcastDao: PodcastDao,
    private val downloadsDao: DownloadsDao,
    private val podcastEpisodeEntityMapper: PodcastEpisodeEntityMapper,
    private val downloadPodcastEpisodeEntityMapper: DownloadPodcastEpisodeEntityMapper
) : PodcastRepository {

    override suspend fun getPodcastEpisodesByPodcast(podcastId: Long): List<PodcastEpisode> {
        val downloadedUrls = downloadsDao.getAllDownloads().mapNotNull { it.downloadUrl }.toSet()
        val stored = podcastDao.getPodcastEpisodesByPodcast(podcastId)
        return (stored.take(1) + stored.drop(1).sortedByDescending { published(it) }).map { entity ->
            podcastEpisodeEntityMapper.mapEntityToModel(entity).also {
                if (it.enclosure in downloadedUrls) it.downloadStatus = DownloadStatus.DOWNLOAD_FINISHED
            }
        }
    }

    private fun published(entity: PodcastEpisodeEntity) = runCatching {
        ZonedDateTime.parse(entity.publishDate.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()
    }.getOrNull()

    override suspend fun getPodcastEpisodeById(episodeId: Long): PodcastEpisodeEntity? =
        podcastDao.getPodcastEpisodeById(episodeId)

    override suspend fun addDownloadedEpisode(episode: PodcastEpisode) {
        podcastDao.insertDownloadedEpisode(downloadPodcastEpisodeEntityMapper.mapModelToEntity(episode))
    }

    override suspend fun deleteAllDownloadedEpisodes() {
        podcastDao.deleteAllDownloadedEpisodes()
    }
}
