package com.sollario.livesdk.network.volley

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.sollario.livesdk.network.ContentHosts

internal class RequestQueueInitializer(private val context: Context) : () -> RequestQueue {
    /**
     * Using applicationContext keeps the queue from holding a shorter-lived Context. URLs pass
     * through [ContentHosts], which points them at the content server when that is set.
     */
    override fun invoke(): RequestQueue = Volley.newRequestQueue(context.applicationContext, HurlStack(ContentHosts))
}
