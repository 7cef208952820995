package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One tracking system of the app config (minimum for the live SDK's config to compile). */
@Parcelize
data class TrackingSystemConfig(
    val type: String? = null,
    val defaultEventProperties: HashMap<String, String>? = null,
    val storeProperties: HashMap<String, String>? = null
) : Parcelable
