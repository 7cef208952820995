/*
 * Holds one nullable on/off flag for adverts. Null means the key was absent or null, which is
 * different from false.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Advertising settings. Parcelled through [ConfigParcel].
 */
data class Advertising(
    val enabled: Boolean? = null
) : Parcelable {

    /**
     * Named CREATOR so Android can find it when reading the parcel back.
     */
    companion object CREATOR : ConfigParcel.Creator<Advertising>(Advertising::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
