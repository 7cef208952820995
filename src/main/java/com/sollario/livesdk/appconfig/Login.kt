/*
 * Holds the sign-in setup: the SDK and source names, the ids, the gateway URL, a custom user
 * agent, two flags for re-auth and device auth, and the account deletion URL and text.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * How users sign in. Parcelled through [ConfigParcel].
 */
data class Login(
    val apploginsdk: String? = null,
    val source: String? = null,
    val androidId: String? = null,
    val appid: String? = null,
    val gatewayurl: String? = null,
    val customUserAgent: String? = null,
    val useTokenForReauth: Boolean? = null,
    val useDeviceForAuth: Boolean? = null,
    val deleteAccountUrl: String? = null,
    val deleteAcountDescription: String? = null
) : Parcelable {

    /**
     * Reads back the one JSON string that writeToParcel wrote.
     */
    companion object CREATOR : ConfigParcel.Creator<Login>(Login::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
