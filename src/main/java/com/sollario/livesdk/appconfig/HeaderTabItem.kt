package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * A side button of the top bar. Parcelled through [ConfigParcel].
 */
data class HeaderTabItem(
    val type: String? = null,
    val text: String? = null,
    val image: String? = null,
    val theme: ThemeSubscriptions? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<HeaderTabItem>(HeaderTabItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
