/*
 * Holds the paper-code dialog's headline, hint, error and button texts. Every field defaults to
 * null, so keys missing from the JSON stay null.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The access (paper) code dialog texts. Parcelled through [ConfigParcel].
 */
data class AccessCode(
    val head: String? = null,
    val subhead: String? = null,
    val accesshint: String? = null,
    val codeerror: String? = null,
    val codebutton: String? = null
) : Parcelable {

    /**
     * Rebuilds the texts from the JSON string that writeToParcel wrote.
     */
    companion object CREATOR : ConfigParcel.Creator<AccessCode>(AccessCode::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
