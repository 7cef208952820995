package com.sollario.livesdk.bus.event

import com.sollario.livesdk.managers.download.DownloadStatus

/** A download's state: the URL downloaded, its status and, while it runs, the part done (0 to 1). */
data class DownloadInfo(val url: String?, val status: DownloadStatus, val progress: Float = 0f)
