package com.sollario.configlib.model

/**
 * One analytics system of the app config: its type, its events and how their values are
 * filled in.
 */
data class TrackingSystemConfig(
    var type: String? = null,
    var events: List<TrackingEvent?>? = null,
    var defaultEventProperties: HashMap<String, String>? = null,
    var storeProperties: HashMap<String, String>? = null,
    var storePropertiesConfigKeys: List<String?>? = null,
    var forceLowerCase: Boolean? = null,
    var overrides: HashMap<String, Map<String, String>>? = null,
    var lastUpdatedFormat: String? = null,
    var dateFormat: String? = null,
    var customValues: HashMap<String, String>? = null
)
