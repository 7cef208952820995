package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The object of a bottom tab: a feed section or a list of sub-tabs. Parcelled through [ConfigParcel].
 */
data class TabsItemObj(
    val sectionname: String? = null,
    val feedguid: String? = null,
    val sectiontemplate: String? = null,
    val tabItems: List<TabItems>? = null,
    val header: TabHeader? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<TabsItemObj>(TabsItemObj::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
