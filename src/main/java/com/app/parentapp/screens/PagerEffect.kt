package com.app.parentapp.screens

import kotlinx.coroutines.CoroutineScope

/**
 * Takes a CoroutineScope but launches nothing, so calling it returns immediately.
 */
private suspend fun CoroutineScope.pagerEffect() {
}
