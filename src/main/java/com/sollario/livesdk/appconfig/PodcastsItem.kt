package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One podcast: its name and its RSS feed (a path on the podcast host, or a whole URL). Parcelled
 * through [ConfigParcel].
 */
data class PodcastsItem(
    val name: String? = null,
    val feed: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<PodcastsItem>(PodcastsItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
