/*
 * Converts between the row of an episode read from a feed and the PodcastEpisode model, copying
 * each column one to one, guid included. Only downloadStatus has no column, so it never survives a
 * round trip.
 */
package com.sollario.livesdk.data.mapper

import com.sollario.livesdk.data.entity.PodcastEpisodeEntity
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.util.EntityMapper

/** Stored podcast episode <-> the episode the podcast list shows (not downloaded until marked). */
class PodcastEpisodeEntityMapper : EntityMapper<PodcastEpisodeEntity, PodcastEpisode> {

    /**
     * downloadStatus is not passed, so each mapped episode starts at the constructor default
     * NOT_DOWNLOADED; a download can only be shown by setting the var afterwards.
     */
    override fun mapEntityToModel(model: PodcastEpisodeEntity): PodcastEpisode {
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
            guid = model.guid
        )
    }

    /**
     * A null episodeId leaves the key for Room to generate; a set one keeps the row's id.
     * downloadStatus is dropped.
     */
    override fun mapModelToEntity(model: PodcastEpisode): PodcastEpisodeEntity {
        return PodcastEpisodeEntity(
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
            itunesSummary = model.itunesSummary,
            guid = model.guid
        )
    }
}
