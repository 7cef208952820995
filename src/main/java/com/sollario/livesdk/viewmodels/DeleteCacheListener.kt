/*
 * Logs under one tag whether the cached file of one download was deleted, with the download's URL
 * in both the info line and the warning line.
 */
package com.sollario.livesdk.viewmodels

import android.util.Log
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.utilities.Listeners

/** Reports how removing a download's cached file went. */
class DeleteCacheListener(private val download: DownloadEntity) : Listeners.CompleteFailedListener {
    override fun complete() {
        Log.i(TAG, "Deleted the cached file of ${download.downloadUrl}")
    }

    override fun failed() {
        Log.w(TAG, "Could not delete the cached file of ${download.downloadUrl}")
    }

    private companion object {
        const val TAG = "DeleteCacheListener"
    }
}
