/*
 * States of a download, from not downloaded through progress to each outcome.
 */
package com.sollario.livesdk.managers.download

enum class DownloadStatus {
    DOWNLOAD_STARTED,
    DOWNLOAD_PAUSED,
    DOWNLOAD_PROGRESSED,
    DOWNLOAD_FINISHED,
    DOWNLOAD_FAILED,
    DOWNLOAD_CANCELLED,
    NOT_DOWNLOADED
    }
