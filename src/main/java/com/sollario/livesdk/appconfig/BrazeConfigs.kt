/*
 * Holds the messaging endpoint and the Android API key as plain strings, both null when the config
 * omits them.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Push/messaging provider settings. Parcelled through [ConfigParcel].
 */
data class BrazeConfigs(
    val endpoint: String? = null,
    val apiKeyAndroid: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<BrazeConfigs>(BrazeConfigs::class.java)

    override fun describeContents() = 0

    /**
     * Writes both values out together as one JSON string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
