/*
 * Holds a podcast list screen's loading flag, episodes and error text; defaults describe an idle,
 * empty screen.
 */
package com.sollario.livesdk.screens.podcast

import com.sollario.livesdk.data.model.PodcastEpisode

data class PodcastListState(
    val isLoading: Boolean = false,
    val podcasts: List<PodcastEpisode> = emptyList(),
    val error: String = ""
)
