package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Which language the UI strings are translated to. Parcelled through [ConfigParcel].
 */
data class Localisation(
    val language: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Localisation>(Localisation::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
