package com.sollario.livesdk.article

/**
 * A video of an article (the feed spells the keys this way).
 */
data class VideoItem(
    val videId: String? = null,
    val viedeoURL: String? = null
)
