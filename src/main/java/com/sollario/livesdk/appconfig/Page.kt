/*
 * Holds the name, type and URL of the page a bottom tab opens, all plain strings that default to
 * null.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The page a bottom tab opens. Parcelled through [ConfigParcel].
 */
data class Page(
    val name: String? = null,
    val type: String? = null,
    val url: String? = null
) : Parcelable {

    /**
     * Rebuilds the page from the parcelled JSON.
     */
    companion object CREATOR : ConfigParcel.Creator<Page>(Page::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
