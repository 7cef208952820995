/*
 * Describes one subscription offer with five optional texts, any of which may be null. Writing to
 * and reading from a parcel both go through ConfigParcel.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One in-app subscription product as the config describes it. Parcelled through [ConfigParcel].
 */
data class SubscriptionProduct(
    val productIdentifier: String? = null,
    val subscriptionTitleText: String? = null,
    val promoText: String? = null,
    val promotionalText: String? = null,
    val amountText: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<SubscriptionProduct>(SubscriptionProduct::class.java)

    /**
     * Zero declares that the parcelled contents hold no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
