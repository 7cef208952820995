/*
 * Holds the URLs and category list that the video player reports about the app. The list and each
 * of its entries may be null.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * App details the video player reports. Parcelled through [ConfigParcel].
 */
data class ConnatixAppSettings(
    val domainURL: String? = null,
    val storeURL: String? = null,
    val appCategories: List<String?>? = null,
    val appPageURL: String? = null
) : Parcelable {

    /**
     * Rebuilds the settings, list included, from one JSON string.
     */
    companion object CREATOR : ConfigParcel.Creator<ConnatixAppSettings>(ConnatixAppSettings::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
