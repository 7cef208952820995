package com.sollario.livesdk.util.tracking

/**
 * Placeholders of the tracking templates that the live SDK fills (each tracking system replaces
 * them with the event's values).
 */
object LiveAppPropertyLabel {
    const val PODCAST_UNIQUE_ID = "%PODCAST_UNIQUE_ID%"
    const val AUDIO_SOURCE = "%AUDIO_SOURCE%"
    const val AUDIO_TITLE = "%AUDIO_TITLE%"
    const val PODCAST_EPISODE_TITLE = "%PODCAST_EPISODE_TITLE%"
    const val PODCAST_TILE = "%PODCAST_TITLE%"
    const val DURATION = "%DURATION%"
    const val SUB_SECTION = "%SUB_SECTION%"
    const val ELAPSED = "%ELAPSED%"
    const val SEARCH_QUERY = "%SEARCH_TERM%"
}
