/*
 * Groups the player and customer ids with the nested app settings. Those settings travel inside
 * this object's JSON string rather than as a parcel of their own.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Video player settings. Parcelled through [ConfigParcel].
 */
data class ConnatixConfig(
    val playerId: String? = null,
    val customerId: String? = null,
    val appSettings: ConnatixAppSettings? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<ConnatixConfig>(ConnatixConfig::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
