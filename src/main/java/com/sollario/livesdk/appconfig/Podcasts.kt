package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Podcasts settings. Parcelled through [ConfigParcel].
 */
data class Podcasts(
    val value: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Podcasts>(Podcasts::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
