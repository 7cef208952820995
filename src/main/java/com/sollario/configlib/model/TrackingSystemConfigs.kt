package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The app config's tracking systems (minimum for the live SDK's config to compile). */
@Parcelize
data class TrackingSystemConfigs(
    val systems: List<TrackingSystemConfig>? = null
) : Parcelable
