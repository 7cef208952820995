package com.sollario.livesdk.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A podcast episode that has been downloaded. */
@Entity(tableName = "downloadPodcastEpisodes")
data class DownloadPodcastEpisodeEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long?,
    val podcastId: Long?,
    val title: String,
    val description: String,
    val time: String,
    val publishDate: String,
    val imageUrl: String,
    val formattedDate: String,
    val enclosure: String?,
    val itunesAuthor: String?,
    val itunesSubtitle: String?,
    val itunesSummary: String?
)
