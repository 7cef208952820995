package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One settings row: its title, what it does (type), its value (a URL, address or key) and icon.
 * Parcelled through [ConfigParcel].
 */
data class ItemsItem(
    val text: String? = null,
    val type: String? = null,
    val value: String? = null,
    val iconUrl: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<ItemsItem>(ItemsItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
