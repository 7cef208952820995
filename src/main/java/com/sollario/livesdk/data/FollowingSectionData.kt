package com.sollario.livesdk.data

import com.google.gson.annotations.SerializedName

/**
 * Stores a section's following and pinned state
 */
data class FollowingSectionData(
    @SerializedName(value = "name", alternate = ["sectionName"]) var sectionName: String,
    var subSectionName: String? = null,
    var following:Boolean = true,
    var isPinned:Boolean = false
)
