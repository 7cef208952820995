/*
 * Holds one shared instance whose Volley queue is created on first access, so callers send
 * requests through getInstance(context).addToRequestQueue.
 */
package com.sollario.livesdk.network.volley

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue

/**
 * One Volley queue for the process, built on first use from the application context.
 */
class RequestQueueSingleton private constructor(context: Context) {

    val requestQueue: RequestQueue by lazy(RequestQueueInitializer(context))

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }

    companion object {
        @Volatile
        private var INSTANCE: RequestQueueSingleton? = null

        @JvmStatic
        fun getInstance(context: Context): RequestQueueSingleton =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so two threads that both passed the first check
                // build only one instance; the application context is kept rather than an
                // activity.
                INSTANCE ?: RequestQueueSingleton(context.applicationContext ?: context).also { INSTANCE = it }
            }
    }
}
