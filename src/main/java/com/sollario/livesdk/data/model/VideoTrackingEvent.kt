package com.sollario.livesdk.data.model

/** What the video tracker sends when a video is left: which video, how far it was watched. */
data class VideoTrackingEvent(
    val videoId: String?,
    val videoTitle: String?,
    val videoByline: String?,
    val videoPercent: Double,
    val videoTimeElapsed: Number,
    val videoPublishedDate: String?
)
