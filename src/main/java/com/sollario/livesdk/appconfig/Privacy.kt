/*
 * Holds a text with its URL, kept as given; nothing here checks that the URL is well formed.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * A link with its text. Parcelled through [ConfigParcel].
 */
data class Privacy(
    val text: String? = null,
    val url: String? = null
) : Parcelable {

    /**
     * Reads back the one JSON string that writeToParcel wrote.
     */
    companion object CREATOR : ConfigParcel.Creator<Privacy>(Privacy::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
