package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Metering of free articles: how many are free and when the count starts again.
 */
@Parcelize
data class FreeTrial(
    val freepages: Int? = null,
    val meterfreearticles: Boolean? = null,
    val daystoresetmetering: Int? = null,
    val resetmeteringondayofmonth: Int? = null
) : Parcelable
