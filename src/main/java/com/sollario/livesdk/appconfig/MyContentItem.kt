package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One item of a My content tab. Parcelled through [ConfigParcel].
 */
data class MyContentItem(
    val name: String = "",
    val type: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<MyContentItem>(MyContentItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
