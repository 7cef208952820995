/*
 * Exposes connectivity to Compose as State. The value is seeded from a one-off NetworkUtils check,
 * then a default-network callback keeps it updated while the calling composable stays composed,
 * and the callback is unregistered when it leaves. A network becoming available sets Available
 * directly, while a loss triggers a re-check.
 */
package com.sollario.livesdk.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext
import com.sollario.utilities.NetworkUtils

/** Follows the device's connectivity for a composable. */
class NetworkListener {

    /** The current connectivity state, updated while the caller stays in composition. */
    @Composable
    fun rememberConnectivityState(): State<NetworkConnectionState> {
        val context = LocalContext.current
        // produceState takes the seed synchronously, so the first frame already shows the checked
        // state before any callback arrives.
        return produceState(initialValue = currentState(context)) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    value = NetworkConnectionState.Available
                }

                override fun onLost(network: Network) {
                    // On loss the state is re-checked rather than set to Unavailable, so it stays
                    // Available while NetworkUtils still reports a connection.
                    value = currentState(context)
                }
            }
            manager.registerDefaultNetworkCallback(callback)
            // awaitDispose keeps the producer suspended until the caller leaves composition, then
            // unregisters; without it the callback would stay registered after the screen is gone.
            awaitDispose { manager.unregisterNetworkCallback(callback) }
        }
    }

    private fun currentState(context: Context): NetworkConnectionState =
        if (NetworkUtils.isConnected(context)) NetworkConnectionState.Available else NetworkConnectionState.Unavailable
}
