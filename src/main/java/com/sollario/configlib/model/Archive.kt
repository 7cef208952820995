package com.sollario.configlib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A group of publications in the editions archive. */
@Parcelize
data class Archive(
    val name: String? = null,
    val items: List<ArchiveItem?>? = null,
    val dateselectorstartdate: String? = null
) : Parcelable
