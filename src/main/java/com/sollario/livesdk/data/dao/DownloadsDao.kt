/*
 * Declares the suspend operations on the downloads table: read every row, insert or replace one
 * entity and get back its row id, delete one entity, or clear the whole table.
 */
package com.sollario.livesdk.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollario.livesdk.data.entity.DownloadEntity

@Dao
interface DownloadsDao {

    @Query("SELECT * FROM downloads")
    suspend fun getAllDownloads(): List<DownloadEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDownload(download: DownloadEntity): Long

    @Delete
    suspend fun delete(download: DownloadEntity)

    @Query("DELETE FROM downloads")
    suspend fun deleteAllDownloads()
}
