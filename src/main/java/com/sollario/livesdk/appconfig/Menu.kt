/*
 * Holds the menu's entries as a nullable list of strings. A missing key leaves the list null, not
 * empty.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Menu settings. Parcelled through [ConfigParcel].
 */
data class Menu(
    val items: List<String>? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Menu>(Menu::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
