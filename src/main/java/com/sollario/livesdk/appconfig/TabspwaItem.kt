/*
 * Pairs a tab name with its value. Both are optional, and both directions of parcelling rest on
 * ConfigParcel.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * A web-app tab. Parcelled through [ConfigParcel].
 */
data class TabspwaItem(
    val tabname: String? = null,
    val value: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<TabspwaItem>(TabspwaItem::class.java)

    override fun describeContents() = 0

    /**
     * The flags argument is not passed on to ConfigParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
