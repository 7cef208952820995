/*
 * Wraps a single nullable string value taken from the config.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Edition rules. Parcelled through [ConfigParcel].
 */
data class Editionrules(
    val value: String? = null
) : Parcelable {

    /**
     * Reads back the JSON string that writeToParcel wrote.
     */
    companion object CREATOR : ConfigParcel.Creator<Editionrules>(Editionrules::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
