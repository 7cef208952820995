/*
 * Holds one intro screen's title, description, button text and portrait image, and whether its
 * sign-in buttons show. Each field is null when its key is missing.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One helper (intro) screen of the app config. Parcelled through [ConfigParcel].
 */
data class HelperscreensItem(
    val title: String? = null,
    val description: String? = null,
    val buttontext: String? = null,
    val largeportrait: String? = null,
    val showSignInButtons: Boolean? = null
) : Parcelable {

    /**
     * Rebuilds the screen from its JSON string.
     */
    companion object CREATOR : ConfigParcel.Creator<HelperscreensItem>(HelperscreensItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
