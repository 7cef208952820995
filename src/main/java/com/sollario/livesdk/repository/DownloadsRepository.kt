package com.sollario.livesdk.repository

import com.sollario.livesdk.data.entity.DownloadEntity

/** Files downloaded for offline use (podcast episodes). */
interface DownloadsRepository {
    suspend fun FetchDownlads(): List<DownloadEntity>
    suspend fun deleteAllDownloads()
}
