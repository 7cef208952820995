package com.sollario.configlib.model

/** A group of publications in the editions archive. */
data class Archive(
    val name: String? = null,
    val items: List<ArchiveItem?>? = null,
    val dateselectorstartdate: String? = null
)
