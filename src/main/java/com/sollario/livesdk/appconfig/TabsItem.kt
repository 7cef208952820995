/*
 * Describes one tab's icon, name, app bar text, type and value, plus optional Page and TabsItemObj
 * parts, parcelled for passing between Android components. The five strings go first, then each
 * nested object behind an int flag: 0 means null, and 1 means its fields follow inline.
 * createFromParcel reads in that same order and hands the parcel to the nested CREATORs
 * mid-stream.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

data class TabsItem(
    val tabicon: String? = null,
    val tabname: String? = null,
    val appbartext: String? = null,
    val type: String? = null,
    val value: String? = null,
    val page: Page? = null,
    @get:JvmName("getTabObject")
    val `object`: TabsItemObj? = null
) : Parcelable {

    fun getObject(): TabsItemObj? = `object`

    companion object {
        @JvmField
        val CREATOR =
            object :
                Parcelable.Creator<TabsItem> {
                override fun createFromParcel(parcel: Parcel) =
                    TabsItem(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else Page.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else TabsItemObj.CREATOR.createFromParcel(parcel)
                    )

                override fun newArray(size: Int) = arrayOfNulls<TabsItem?>(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) =
        with(dest) {
            writeString(tabicon)
            writeString(tabname)
            writeString(appbartext)
            writeString(type)
            writeString(value)
            if (page == null) writeInt(0)
            else {
                writeInt(1)
                page.writeToParcel(this, flags)
            }
            if (`object` == null) writeInt(0)
            else {
                writeInt(1)
                `object`.writeToParcel(this, flags)
            }
        }
}
