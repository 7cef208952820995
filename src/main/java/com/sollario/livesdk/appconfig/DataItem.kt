package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * A sub-section of a section: its feed, template and widgets. Parcelled through [ConfigParcel].
 */
data class DataItem(
    val name: String? = null,
    val feedguid: String? = null,
    val template: String? = null,
    val widgets: List<SectionWidgetItem>? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<DataItem>(DataItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
