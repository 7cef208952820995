package com.sollario.livesdk.managers.download

/**
 * A file to download: its URL, the title and description it is listed under, its id, and extra
 * display fields (time, date, image, type) kept with the download.
 */
data class DownloadItem(
    val url: String?,
    val title: String,
    val description: String,
    val id: String,
    val extras: HashMap<String, String?> = hashMapOf()
)
