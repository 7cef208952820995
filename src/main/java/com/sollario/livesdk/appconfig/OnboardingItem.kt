package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One onboarding page of the app config. Parcelled through [ConfigParcel].
 */
data class OnboardingItem(
    val type: String? = null,
    val header: String? = null,
    val description: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<OnboardingItem>(OnboardingItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
