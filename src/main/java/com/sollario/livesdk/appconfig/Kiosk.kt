/*
 * Holds one nullable kiosk flag; null means the key was absent or null in the config.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Kiosk settings. Parcelled through [ConfigParcel].
 */
data class Kiosk(
    val enabled: Boolean? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Kiosk>(Kiosk::class.java)

    override fun describeContents() = 0

    /**
     * Writes one JSON string and ignores the flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
