package com.sollario.configlib.model

/**
 * One analytics system of the app config: its type, the default and stored event properties, the
 * event templates and formatting rules.
 */
data class TrackingSystemConfig(
    val type: String? = null,
    val defaultEventProperties: HashMap<String, String>? = null,
    val storeProperties: Map<String, String>? = null,
    val storePropertiesConfigKeys: List<String?>? = null,
    val events: List<TrackingEvent?>? = null,
    val forceLowerCase: Boolean? = null,
    val overrides: Map<String, Map<String, String>>? = null,
    val lastUpdatedFormat: String? = null,
    val dateFormat: String? = null
)
