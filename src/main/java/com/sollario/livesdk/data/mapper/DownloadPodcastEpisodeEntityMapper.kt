/*
 * Converts between the row kept for a downloaded episode and the PodcastEpisode model the lists
 * show. The two directions are not symmetric: the row has no guid or status column, so reading
 * fills those from fixed values and writing drops them.
 */
package com.sollario.livesdk.data.mapper

import com.sollario.livesdk.data.entity.DownloadPodcastEpisodeEntity
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.managers.download.DownloadStatus
import com.sollario.livesdk.util.EntityMapper

/** Downloaded podcast episode <-> podcast episode; a stored one counts as downloaded. */
class DownloadPodcastEpisodeEntityMapper : EntityMapper<DownloadPodcastEpisodeEntity, PodcastEpisode> {

    /**
     * guid is always null here, and downloadStatus is set to DOWNLOAD_FINISHED whatever the
     * episode's status was when it was saved.
     */
    override fun mapEntityToModel(model: DownloadPodcastEpisodeEntity): PodcastEpisode {
        return PodcastEpisode(
            episodeId = model.id,
            podcastId = model.podcastId,
            title = model.title,
            description = model.description,
            time = model.time,
            publishDate = model.publishDate,
            formattedDate = model.formattedDate,
            imageUrl = model.imageUrl,
            enclosure = model.enclosure,
            itunesAuthor = model.itunesAuthor,
            itunesSubtitle = model.itunesSubtitle,
            itunesSummary = model.itunesSummary,
            guid = null,
            downloadStatus = DownloadStatus.DOWNLOAD_FINISHED
        )
    }

    override fun mapModelToEntity(model: PodcastEpisode): DownloadPodcastEpisodeEntity {
        return DownloadPodcastEpisodeEntity(
            id = model.episodeId,
            podcastId = model.podcastId,
            title = model.title,
            description = model.description,
            time = model.time,
            publishDate = model.publishDate,
            imageUrl = model.imageUrl,
            formattedDate = model.formattedDate,
            enclosure = model.enclosure,
            itunesAuthor = model.itunesAuthor,
            itunesSubtitle = model.itunesSubtitle,
            itunesSummary = model.itunesSummary
        )
    }
}
