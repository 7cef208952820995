/*
 * Suspending scope extension with an empty body, so calling it does nothing.
 */
package com.app.parentapp.screens

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.podcastEffect() {
}
