package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One tab of the Play screen (PODCAST, WEBVIEW, PUZZLE, VIDEO). Parcelled through [ConfigParcel].
 */
data class MediaItem(
    val type: String? = null,
    val tabName: String? = null,
    val value: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<MediaItem>(MediaItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
