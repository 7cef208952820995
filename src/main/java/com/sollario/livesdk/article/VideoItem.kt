package com.sollario.livesdk.article

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A video attached to a feed article (its player id and page URL, as the feed spells them). */
@Parcelize
data class VideoItem(
    @field:SerializedName("videId")
    val videId: String? = null,

    @field:SerializedName("viedeoURL")
    val viedeoURL: String? = null
) : Parcelable
