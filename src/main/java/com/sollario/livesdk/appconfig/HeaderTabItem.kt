package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.sollario.livesdk.navigation.TopNavigationItem

/**
 * A side button of the top bar. Parcelled through [ConfigParcel].
 */
data class HeaderTabItem(
    val type: String? = null,
    val text: String? = null,
    val image: String? = null,
    val theme: ThemeSubscriptions? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<HeaderTabItem>(HeaderTabItem::class.java)

    /** The top bar's item for this tab: its type, its text as the title and its image as the icon. */
    fun toTopBarNavigationIcon(): TopNavigationItem = TopNavigationItem(image, null, text, type ?: "", null, null)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
