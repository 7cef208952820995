/*
 * Holds two font names as plain strings, null when the config omits them; nothing here loads the
 * fonts.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Font names. Parcelled through [ConfigParcel].
 */
data class Fonts(
    val primary: String? = null,
    val secondary: String? = null
) : Parcelable {

    /**
     * Rebuilds both names from the parcelled JSON.
     */
    companion object CREATOR : ConfigParcel.Creator<Fonts>(Fonts::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
