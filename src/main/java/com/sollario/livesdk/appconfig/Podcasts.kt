package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The podcasts the podcast screen shows, one tab each. Parcelled through [ConfigParcel].
 */
data class Podcasts(
    val items: List<PodcastsItem>? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Podcasts>(Podcasts::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
