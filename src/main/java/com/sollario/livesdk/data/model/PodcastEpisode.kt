package com.sollario.livesdk.data.model

import com.sollario.livesdk.managers.download.DownloadStatus

/** One episode of a podcast as the podcast list shows it. */
data class PodcastEpisode(
    val episodeId: Long?,
    val podcastId: Long?,
    val title: String,
    val description: String,
    val time: String,
    val publishDate: String,
    val formattedDate: String,
    val imageUrl: String,
    val enclosure: String?,
    val itunesAuthor: String?,
    val itunesSubtitle: String?,
    val itunesSummary: String?,
    val guid: String?,
    var downloadStatus: DownloadStatus = DownloadStatus.NOT_DOWNLOADED
)
