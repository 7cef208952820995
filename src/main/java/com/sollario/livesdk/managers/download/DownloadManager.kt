/*
 * Each call runs on the IO dispatcher. startDownload sends a started event on the download event
 * bus, writes the file, and then inserts the table row. The finished event is sent only after that
 * insert. deleteDownload finds the file again from the same URL.
 */
package com.sollario.livesdk.managers.download

import android.content.Context
import com.sollario.livesdk.bus.DownloadEventBus
import com.sollario.livesdk.bus.event.DownloadInfo
import com.sollario.livesdk.data.dao.DownloadsDao
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.util.downloadedFilePath
import com.sollario.reader_sdk.ReaderManagerInstance
import java.io.File
import com.sollario.livesdk.network.ContentHosts
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads a podcast episode into the reader cache (under the name downloadedFilePath looks for)
 * and lists it in the downloads table; deleting removes both.
 */
class DownloadManager(private val context: Context, private val downloadsDao: DownloadsDao) {

    suspend fun startDownload(item: DownloadItem) = withContext(Dispatchers.IO) {
        // A null URL returns at once, before any event is sent.
        val url = item.url ?: return@withContext
        DownloadEventBus.sendDownloadUpdateEvent(DownloadInfo(url, DownloadStatus.DOWNLOAD_STARTED))
        val reader = ReaderManagerInstance.getInstance() ?: return@withContext
        // The file is named from the original URL, not the rewritten one, so downloadedFilePath
        // can find it from that same URL.
        val name = reader.cacheManager?.getHashedName(url) ?: return@withContext
        // When the reader has no temp cache directory, the app's own cache directory is used.
        val file = File(reader.pathManager?.tempCacheDir ?: context.cacheDir.absolutePath, name)
        file.parentFile?.mkdirs()
        try {
            // The stream is fetched from the rewritten host URL, and both streams are closed by
            // use.
            URL(ContentHosts.rewriteUrl(url)).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        } catch (e: Throwable) {
            // A partly written file is removed before rethrowing, so a failed download gets no row
            // and no finished event.
            file.delete()
            throw e
        }
        // The status is stored as the enum's ordinal. downloadUrl keeps the original URL, which
        // deleteDownload matches.
        downloadsDao.insertDownload(
            DownloadEntity(
                uri = file.absolutePath,
                fileName = item.title,
                description = item.description,
                status = DownloadStatus.DOWNLOAD_FINISHED.ordinal,
                downloadType = item.extras["type"],
                author = null,
                downloadUrl = url,
                metadata = item.extras
            )
        )
        DownloadEventBus.sendDownloadUpdateEvent(DownloadInfo(url, DownloadStatus.DOWNLOAD_FINISHED))
    }

    suspend fun deleteDownload(url: String?) = withContext(Dispatchers.IO) {
        if (url == null) return@withContext
        // The stored file is located from the URL and deleted, if it is found.
        downloadedFilePath(url, context)?.let { File(it).delete() }
        // Every stored download is scanned, and each row whose downloadUrl equals the URL is
        // deleted.
        downloadsDao.getAllDownloads().filter { it.downloadUrl == url }.forEach { downloadsDao.delete(it) }
    }
}
