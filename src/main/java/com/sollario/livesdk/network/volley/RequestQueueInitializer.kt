package com.sollario.livesdk.network.volley

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.sollario.livesdk.network.ContentHosts
import java.io.File

internal class RequestQueueInitializer(private val context: Context) : () -> RequestQueue {
    /**
     * Using applicationContext keeps the queue from holding a shorter-lived Context. URLs pass
     * through [ContentHosts], which points them at the content server when that is set. The queue
     * is put together as Volley.newRequestQueue does, whose class also names the legacy Apache
     * HTTP client that a JVM host doesn't have.
     */
    override fun invoke(): RequestQueue =
        RequestQueue(
            DiskBasedCache(File(context.applicationContext.cacheDir, "volley")),
            BasicNetwork(HurlStack(ContentHosts))
        ).apply { start() }
}
