/*
 * Forwards the current lifecycle owner's create, resume, pause and stop events to the given
 * callbacks while the calling composable stays in composition.
 */
package com.sollario.livesdk.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

@Composable
fun ComposableLifecycle(
    onResume: () -> Unit,
    onStop: () -> Unit = {},
    onPause: () -> Unit = {},
    onCreate: () -> Unit = {}
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so if the owner changes, the old observer is disposed and a new one is
    // registered on the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer =
            LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
                when (event) {
                    // ON_START, ON_DESTROY and ON_ANY have no callback and fall through to the
                    // empty branch.
                    Lifecycle.Event.ON_CREATE -> onCreate()
                    Lifecycle.Event.ON_STOP -> onStop()
                    Lifecycle.Event.ON_RESUME -> onResume()
                    Lifecycle.Event.ON_PAUSE -> onPause()
                    else -> {}
                }
            }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here stops the lifecycle from invoking the callbacks after the
        // composable has left composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
