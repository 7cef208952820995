package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * What a custom tab shows: a web page or a feed. Parcelled through [ConfigParcel].
 */
data class TabItemsData(
    val url: String? = null,
    val feedguid: String? = null,
    val sectionname: String? = null,
    val sectiontemplate: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<TabItemsData>(TabItemsData::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
