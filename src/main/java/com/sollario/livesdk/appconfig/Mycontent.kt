package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One tab of My content with its items. Parcelled through [ConfigParcel].
 */
data class Mycontent(
    val name: String? = null,
    val items: List<MyContentItem>? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Mycontent>(Mycontent::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
