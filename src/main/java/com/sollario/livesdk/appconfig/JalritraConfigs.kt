/*
 * Holds the subscription-account service's site and account ids, plus sandbox and staging flags.
 * The flags are nullable, so a missing key is different from false.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Settings of the subscription-account service. Parcelled through [ConfigParcel].
 */
data class JalritraConfigs(
    val jalritraSiteID: String? = null,
    val jalritraAccountID: String? = null,
    val isSandBox: Boolean? = null,
    val isStaging: Boolean? = null
) : Parcelable {

    /**
     * Reads back the one JSON string that writeToParcel wrote.
     */
    companion object CREATOR : ConfigParcel.Creator<JalritraConfigs>(JalritraConfigs::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
