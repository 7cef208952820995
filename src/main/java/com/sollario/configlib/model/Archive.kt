package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One archive of the app config: its publications (items of a type, such as "replica", and a guid). */
@Parcelize
data class Archive(
    val items: List<ArchiveItem?>? = null
) : Parcelable

@Parcelize
data class ArchiveItem(
    val type: String? = null,
    val guid: String? = null
) : Parcelable
