/*
 * Holds a theme's fonts, colors, flags and nested theme objects, and converts them to and from an
 * Android Parcel. writeToParcel writes the fields in declaration order, and
 * Creator.createFromParcel must read them back in exactly that order, because a Parcel has no
 * field names. Each nullable Boolean or nested Parcelable is preceded by an int flag: 0 means null
 * and nothing follows, 1 means the value follows. Nested objects are written inline through their
 * own writeToParcel and read through their CREATOR.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * useinvertedribboncolors is the only non-null flag, so it is written as a bare int with no
 * presence flag.
 */
data class Theme(
        val primaryfont: String? = null,
        val secondaryfont: String? = null,
        val darkfontsandicons: Boolean? = null,
        val secondarycolor: String? = null,
        val primarycolor: String? = null,
        val brandcolor: String? = null,
        val ribbontheme: RibbonTheme? = null,
        val themesubscription: ThemeSubscriptions? = null,
        val useinvertedribboncolors: Boolean = false,
        val themesettings: ThemeSettings? = null,
        val helperScreens: ThemeSettings? = null,
        val fonts: List<String>? = null
) : Parcelable {

    /**
     * Reads values in the same order that writeToParcel writes them; any mismatch shifts every
     * later read.
     */
    class Creator : Parcelable.Creator<Theme> {

        override fun createFromParcel(parcel: Parcel): Theme {
            // Nullable values are preceded by a presence flag (0 = null)
            return Theme(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else RibbonTheme.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ThemeSubscriptions.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else ThemeSettings.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ThemeSettings.CREATOR.createFromParcel(parcel),
                    parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<Theme?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Theme> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(primaryfont)
        parcel.writeString(secondaryfont)
        // Three wire forms: null writes a single 0, true writes 1 then 1, and false writes 1 then
        // 0.
        if (darkfontsandicons == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (darkfontsandicons) {
                1
            } else {
                0
            })
        }
        parcel.writeString(secondarycolor)
        parcel.writeString(primarycolor)
        parcel.writeString(brandcolor)
        if (ribbontheme == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            ribbontheme.writeToParcel(parcel, flags)
        }
        if (themesubscription == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            themesubscription.writeToParcel(parcel, flags)
        }
        // There is no presence flag here, so the reader takes this int directly as the value.
        parcel.writeInt(if (useinvertedribboncolors) 1 else 0)
        if (themesettings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            themesettings.writeToParcel(parcel, flags)
        }

        // Uses the same creator as themesettings, so only the write order keeps the two apart;
        // swapping them would swap them on read.
        if (helperScreens == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            helperScreens.writeToParcel(parcel, flags)
        }
        // A null list is written as a length of -1, which createStringArrayList reads back as
        // null.
        parcel.writeStringList(fonts)
    }

}
