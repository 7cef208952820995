package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The puzzles feed of the config. Parcelled through [ConfigParcel].
 */
data class Puzzles(
    val value: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Puzzles>(Puzzles::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
