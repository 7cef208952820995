/*
 * Names the receipt postback service as a plain string. When nested in Loginpage, this object
 * travels inside that page's JSON.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Which receipt postback service is used. Parcelled through [ConfigParcel].
 */
data class ReceiptPostbackServiceConfig(
    val service: String? = null
) : Parcelable {

    /**
     * Reads back the one JSON string that writeToParcel wrote.
     */
    companion object CREATOR : ConfigParcel.Creator<ReceiptPostbackServiceConfig>(ReceiptPostbackServiceConfig::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
