package com.sollario.configlib.model

/** The alternative headers by name. */
data class Alternative(val configs: HashMap<String, AlternativeConfig>?)
