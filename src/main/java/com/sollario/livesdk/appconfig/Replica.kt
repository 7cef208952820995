package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The replica (print) edition part of the config. Parcelled through [ConfigParcel].
 */
data class Replica(
    val pubguid: String? = null,
    val advert: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<Replica>(Replica::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
