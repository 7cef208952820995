/*
 * Three optional subscribe-page texts. Every field defaults to null, so an empty instance is
 * valid, and ConfigParcel handles both writing and reading.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The subscribe page texts. Parcelled through [ConfigParcel].
 */
data class Subpage(
    val alreadysubscribedtext: String? = null,
    val loginbuttontext: String? = null,
    val terms: String? = null
) : Parcelable {

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up when it
     * rebuilds a Subpage from a parcel.
     */
    companion object CREATOR : ConfigParcel.Creator<Subpage>(Subpage::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
