/*
 * Holds one section's settings and its DataItem list, and lets it travel between Android
 * components as a Parcelable. writeToParcel and CREATOR must handle the fields in the same order:
 * guid, a presence flag with the data list, color, name, feed guid, then four booleans as ints.
 * Adding or moving a field on one side only shifts every later read.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

data class SectionsItem(
    val sectionguid: String? = null,
    var data: List<DataItem>? = null,
    val color: String? = null,
    val name: String? = null,
    val feedguid: String? = null,
    val isSelectedTopic: Boolean = false,
    val pinned: Boolean = false,
    val isHidden: Boolean = false,
    val isNotification: Boolean = false
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR =
            object :
                Parcelable.Creator<SectionsItem> {
                override fun createFromParcel(parcel: Parcel) =
                    SectionsItem(
                        parcel.readString(),
                        parcel.readInt().let { if (it == 0) null else parcel.createTypedArrayList(DataItem.CREATOR) },
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )

                override fun newArray(size: Int) = arrayOfNulls<SectionsItem?>(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) =
        with(dest) {
            writeString(sectionguid)
            if (data == null) writeInt(0)
            else {
                writeInt(1)
                writeTypedList(data)
            }
            writeString(color)
            writeString(name)

            writeString(feedguid)
            writeInt(if (isSelectedTopic) 1 else 0)
            writeInt(if (pinned) 1 else 0)
            writeInt(if (isHidden) 1 else 0)
            writeInt(if (isNotification) 1 else 0)
        }
}
