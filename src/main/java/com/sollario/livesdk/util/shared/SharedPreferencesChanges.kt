package com.sollario.livesdk.util.shared

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The changes of one key of these preferences, as they happen: each change emits the key. The
 * listener is registered while the flow is collected and removed when collecting stops.
 */
fun SharedPreferences.observeChanges(key: String): Flow<String> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
        if (changed == key) trySend(changed)
    }
    registerOnSharedPreferenceChangeListener(listener)
    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}
