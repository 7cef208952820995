package com.sollario.livesdk.util

/** Whether the device has a network connection. */
sealed class NetworkConnectionState {
    object Available : NetworkConnectionState()
    object Unavailable : NetworkConnectionState()
}
