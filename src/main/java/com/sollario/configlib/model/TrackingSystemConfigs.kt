package com.sollario.configlib.model

/** The analytics systems of the app config. */
class TrackingSystemConfigs : ArrayList<TrackingSystemConfig>()
