/*
 * Theme values of one area: four colour strings, an optional font switch and a nested Background.
 * Each is nullable, so a setting the config leaves out is null rather than a default.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * Colours and font choice of a themed area. Parcelled through [ConfigParcel].
 */
data class ThemeSettings(
    val accentColor: String? = null,
    val foregroundColor: String? = null,
    val buttonColor: String? = null,
    val activeIndicatorColor: String? = null,
    val useSecondaryFont: Boolean? = null,
    val background: Background? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<ThemeSettings>(ThemeSettings::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
