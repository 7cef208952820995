/*
 * Wraps a single footer text, null when the config gives none.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Footer texts. Parcelled through [ConfigParcel].
 */
data class Footer(
    val text: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Footer>(Footer::class.java)

    override fun describeContents() = 0

    /**
     * The flags are ignored; the JSON is written the same way every time.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
