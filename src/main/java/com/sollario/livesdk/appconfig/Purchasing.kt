/*
 * Holds one nullable purchasing flag; null stands for a missing key, which is different from both
 * true and false.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Purchase settings. Parcelled through [ConfigParcel].
 */
data class Purchasing(
    val enabled: Boolean? = null
) : Parcelable {

    /**
     * Rebuilds the flag from the parcelled JSON.
     */
    companion object CREATOR : ConfigParcel.Creator<Purchasing>(Purchasing::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
