package com.sollario.livesdk.network.volley

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

internal class RequestQueueInitializer(private val context: Context) : () -> RequestQueue {
    /**
     * Using applicationContext keeps the queue from holding a shorter-lived Context.
     */
    override fun invoke(): RequestQueue = Volley.newRequestQueue(context.applicationContext)
}
