/*
 * Composable that emits no UI, because its body is empty.
 */
package com.sollario.livesdk.screens.podcast

import androidx.compose.runtime.Composable

@Composable
fun PodcastViewerEmptyContent() {

}
