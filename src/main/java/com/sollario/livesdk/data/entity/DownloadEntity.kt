package com.sollario.livesdk.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A downloaded file; metadata holds the display extras of the download (time, date, imageUrl, type). */
@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val uri: String?,
    val fileName: String?,
    val description: String?,
    val status: Int,
    val downloadType: String?,
    val author: String?,
    val downloadUrl: String? = null,
    val metadata: HashMap<String, String?>? = null
)
