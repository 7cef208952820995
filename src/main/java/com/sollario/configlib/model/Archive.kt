package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An archive (publication group) of the app config and its publications.
 */
@Parcelize
data class Archive(
    val name: String? = null,
    val items: List<ArchiveItem?>? = null,
    val dateselectorstartdate: String? = null
) : Parcelable

@Parcelize
data class ArchiveItem(
    val guid: String? = null,
    val applicationGUID: String? = null,
    val name: String? = null,
    val type: String? = null,
    val datepicker: Boolean? = null,
    val islocked: Boolean? = null,
    val isLocked: Boolean? = null,
    val trackingName: String? = null
) : Parcelable
