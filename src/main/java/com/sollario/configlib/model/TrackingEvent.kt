package com.sollario.configlib.model

/**
 * One event template of a tracking system, found by its event name.
 */
data class TrackingEvent(
    val eventName: String? = null,
    val properties: HashMap<String, String>? = null
)
