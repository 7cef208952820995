package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * A group of settings rows (a settings tab): its name, type and rows. Parcelled through [ConfigParcel].
 */
data class ItemgroupsItem(
    val name: String? = null,
    val type: String? = null,
    val items: List<ItemsItem?>? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<ItemgroupsItem>(ItemgroupsItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
