/*
 * Holds the push provider's Android app id, null when the config omits it.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Push provider settings. Parcelled through [ConfigParcel].
 */
data class OneSignalConfig(
    val oneSignalAppIDAndroid: String? = null
) : Parcelable {

    /**
     * Rebuilds the id from the JSON string that writeToParcel wrote.
     */
    companion object CREATOR : ConfigParcel.Creator<OneSignalConfig>(OneSignalConfig::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
