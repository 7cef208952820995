package com.sollario.configlib.model

import com.google.gson.annotations.SerializedName

/** A publication of an archive group. A locked one needs access; either lock flag locks it. */
data class ArchiveItem(
    val guid: String? = null,
    val applicationGUID: String? = null,
    val name: String? = null,
    val type: String? = null,
    val datepicker: Boolean? = null,
    val islocked: Boolean? = null,
    @SerializedName("isLocked") val isLocked: Boolean? = null,
    val trackingName: String? = null
)
