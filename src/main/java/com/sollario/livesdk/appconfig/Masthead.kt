/*
 * Wraps a single masthead image value, null when the config gives none.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Masthead image. Parcelled through [ConfigParcel].
 */
data class Masthead(
    val image: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Masthead>(Masthead::class.java)

    override fun describeContents() = 0

    /**
     * Writes the image as one JSON string; the flags are not used.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
