/*
 * Passes downloads straight through to the DAO, listing every stored download or clearing them
 * all, with no mapping or filtering.
 */
package com.sollario.livesdk.repository

import com.sollario.livesdk.data.dao.DownloadsDao
import com.sollario.livesdk.data.entity.DownloadEntity

class DownloadsRepositoryImpl(private val downloadsDao: DownloadsDao) : DownloadsRepository {

    override suspend fun FetchDownlads(): List<DownloadEntity> = downloadsDao.getAllDownloads()

    override suspend fun deleteAllDownloads() {
        downloadsDao.deleteAllDownloads()
    }
}
