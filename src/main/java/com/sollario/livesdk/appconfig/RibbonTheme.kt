/*
 * Holds one nullable flag saying whether the tab strip uses the secondary font; it is null when
 * the config omits it.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Ribbon (tab strip) styling. Parcelled through [ConfigParcel].
 */
data class RibbonTheme(
    val useSecondaryFont: Boolean? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<RibbonTheme>(RibbonTheme::class.java)

    override fun describeContents() = 0

    /**
     * The flags are ignored here.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
