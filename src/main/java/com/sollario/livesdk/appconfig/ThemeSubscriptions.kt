/*
 * Holds the colors, background and font choice for subscription screens and converts them to and
 * from a Parcel. Every field is non-null, so values are written in declaration order with no
 * presence flags. The background is written inline first through its own writeToParcel.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

data class ThemeSubscriptions(
        val background: Background,
        val accentColor: String,
        val cardBoxColor: String,
        val cardFontColor: String,
        val foregroundColor: String,
        val useSecondaryFont: Boolean,
        val purchaseButtonColor: String
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order must match createFromParcel field by field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        background.writeToParcel(dest, flags)
        writeString(accentColor)
        writeString(cardBoxColor)
        writeString(cardFontColor)
        writeString(foregroundColor)
        // The Boolean is stored as an int: 1 for true and 0 for false.
        writeInt((if (useSecondaryFont) 1 else 0))
        writeString(purchaseButtonColor)
    }

    class Creator : Parcelable.Creator<ThemeSubscriptions> {
        /**
         * Each !! throws if the parcel holds a null string at that position.
         */
        override fun createFromParcel(source: Parcel): ThemeSubscriptions = ThemeSubscriptions(
                Background.CREATOR.createFromParcel(source),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                source.readString()!!
        )

        override fun newArray(size: Int): Array<ThemeSubscriptions?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThemeSubscriptions> = Creator()
    }
}
