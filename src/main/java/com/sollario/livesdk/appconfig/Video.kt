package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The video feed of the config. Parcelled through [ConfigParcel].
 */
data class Video(
    val guid: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Video>(Video::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
