/*
 * Holds one nullable flag for the app rating prompt; null means the key was absent.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * App rating prompt settings. Parcelled through [ConfigParcel].
 */
data class Apprating(
    val enabled: Boolean? = null
) : Parcelable {

    /**
     * Rebuilds the flag from the parcelled JSON string.
     */
    companion object CREATOR : ConfigParcel.Creator<Apprating>(Apprating::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
