package com.sollario.livesdk.viewmodels

import com.sollario.livesdk.appconfig.DataItem

/** A live-screen section's sub-sections (the config section's data items) and whether it is hidden. */
data class SubSectionItem(
    val name: String,
    val subSections: List<DataItem?>,
    val hidden: Boolean
)
