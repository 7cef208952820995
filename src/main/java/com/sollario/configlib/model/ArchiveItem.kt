package com.sollario.configlib.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A publication of an archive group. A locked one needs access; either lock flag locks it. */
@Parcelize
data class ArchiveItem(
    val guid: String? = null,
    val applicationGUID: String? = null,
    val name: String? = null,
    val type: String? = null,
    val datepicker: Boolean? = null,
    val islocked: Boolean? = null,
    @SerializedName("isLocked") val isLocked: Boolean? = null,
    val trackingName: String? = null
) : Parcelable
