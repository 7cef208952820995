package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Metering settings of the subscriptions config (minimum for the live SDK's config to compile). */
@Parcelize
data class FreeTrial(
    val freepages: Int? = null,
    val meterfreearticles: Boolean? = null,
    val daystoresetmetering: Int? = null,
    val resetmeteringondayofmonth: Int? = null
) : Parcelable
