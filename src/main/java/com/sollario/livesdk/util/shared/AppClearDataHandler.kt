package com.sollario.livesdk.util.shared

import com.sollario.reader_sdk.component.`object`.content.PageCollection

/**
 * Told how clearing the app's stored data (downloaded editions) went.
 */
interface AppClearDataHandler {
    fun onSuccess(content: List<PageCollection>?)
    fun onFailed()
}
