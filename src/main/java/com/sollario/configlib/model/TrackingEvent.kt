package com.sollario.configlib.model

/**
 * An event an analytics system sends: the SDK's event name, the system's own name for it
 * (configKey) and its properties (values may hold %PARAM% tokens).
 */
data class TrackingEvent(
    val eventName: String? = null,
    val configKey: String? = null,
    val properties: HashMap<String, String>? = null
)
