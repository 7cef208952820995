/*
 * Immutable snapshot of podcast loading: a flag, the loaded list and the error text.
 */
package com.sollario.livesdk.screens.podcast

import com.sollario.livesdk.data.model.Podcast

data class PodcastViewerState(
    val isLoading: Boolean = false,
    val podcasts: List<Podcast> = emptyList(),
    val error: String = ""
)
