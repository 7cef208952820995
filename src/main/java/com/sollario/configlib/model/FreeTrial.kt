package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Metered access: how many articles are free (freepages) and when the count starts again
 * (after daystoresetmetering days, or on day resetmeteringondayofmonth of each month).
 */
@Parcelize
data class FreeTrial(
    val freepages: Int? = null,
    val meterfreearticles: Boolean? = null,
    val daystoresetmetering: Int? = null,
    val resetmeteringondayofmonth: Int? = null
) : Parcelable
