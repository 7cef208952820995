package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * A widget of a sub-section (e.g. MOST READ, IN THIS SECTION). Parcelled through [ConfigParcel].
 */
data class SectionWidgetItem(
    val title: String? = null,
    val count: Int? = null,
    val feed: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<SectionWidgetItem>(SectionWidgetItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
