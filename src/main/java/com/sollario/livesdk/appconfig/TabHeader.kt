package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The sticky header of a feed tab: its text, an image URL and its colours. Parcelled through [ConfigParcel].
 */
data class TabHeader(
    val text: String? = null,
    val image: String? = null,
    val theme: ThemeSettings? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<TabHeader>(TabHeader::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
