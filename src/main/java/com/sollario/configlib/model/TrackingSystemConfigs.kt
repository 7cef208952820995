package com.sollario.configlib.model

/**
 * The tracking systems of the app config.
 */
class TrackingSystemConfigs : ArrayList<TrackingSystemConfig>()
