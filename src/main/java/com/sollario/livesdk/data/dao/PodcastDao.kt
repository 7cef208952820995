/*
 * Declares the suspend operations on two tables: podcastEpisodes, filled by bulk insert-or-replace
 * and read by podcast or by episode id, and downloadPodcastEpisodes, whose separately inserted
 * rows can be listed, removed by enclosure value or cleared.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollario.livesdk.data.entity.DownloadPodcastEpisodeEntity
import com.sollario.livesdk.data.entity.PodcastEpisodeEntity

@Dao
interface PodcastDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPodcastEpisodes(episodes: List<PodcastEpisodeEntity>)

    @Query("SELECT * FROM podcastEpisodes WHERE podcastId = :podcastId")
    suspend fun getPodcastEpisodesByPodcast(podcastId: Long): List<PodcastEpisodeEntity>

    @Query("SELECT * FROM podcastEpisodes WHERE id = :episodeId")
    suspend fun getPodcastEpisodeById(episodeId: Long): PodcastEpisodeEntity?

    @Query("DELETE FROM podcastEpisodes WHERE podcastId = :podcastId")
    suspend fun deletePodcastEpisodes(podcastId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDownloadedEpisode(episode: DownloadPodcastEpisodeEntity)

    @Query("SELECT * FROM downloadPodcastEpisodes")
    suspend fun getDownloadedEpisodes(): List<DownloadPodcastEpisodeEntity>

    /**
     * Deletes by enclosure value, so every downloaded row sharing that value is removed, not only
     * one.
     */
    @Query("DELETE FROM downloadPodcastEpisodes WHERE enclosure = :enclosure")
    suspend fun deleteDownloadedEpisode(enclosure: String)

    @Query("DELETE FROM downloadPodcastEpisodes")
    suspend fun deleteAllDownloadedEpisodes()
}
