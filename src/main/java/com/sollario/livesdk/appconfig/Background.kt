/*
 * Holds two colour strings exactly as the config gives them; nothing here parses or checks them.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * A two-colour background. Parcelled through [ConfigParcel].
 */
data class Background(
    val color1: String? = null,
    val color2: String? = null
) : Parcelable {

    /**
     * Reads back the JSON string that writeToParcel wrote.
     */
    companion object CREATOR : ConfigParcel.Creator<Background>(Background::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
