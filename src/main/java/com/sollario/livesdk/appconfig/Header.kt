package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The top bar: logo, colours, height and the side buttons. Parcelled through [ConfigParcel].
 */
data class Header(
    val headerlogo: String? = null,
    val backgroundcolor: String? = null,
    val buttoncolor: String? = null,
    val naturalheight: Int? = null,
    val lefttab: List<HeaderTabItem?>? = null,
    val righttab: List<HeaderTabItem?>? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Header>(Header::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
