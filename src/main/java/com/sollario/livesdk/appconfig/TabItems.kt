package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One tab of a custom tab screen. Parcelled through [ConfigParcel].
 */
data class TabItems(
    val type: String? = null,
    val tabname: String? = null,
    val data: TabItemsData = TabItemsData()
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<TabItems>(TabItems::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
