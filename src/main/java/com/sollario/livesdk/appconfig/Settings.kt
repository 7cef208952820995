/*
 * Wraps an optional list of item groups as a Parcelable. The int written before the list lets
 * createFromParcel restore null apart from an empty list, so both methods must keep that
 * flag-then-list order.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

data class Settings(
    val itemgroups: List<ItemgroupsItem>? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Settings> {
            override fun createFromParcel(parcel: Parcel) = Settings(
                        parcel.readInt().let { if (it == 0) null else parcel.createTypedArrayList(ItemgroupsItem.CREATOR) }
                    )

            override fun newArray(size: Int) = arrayOfNulls<Settings?>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.run {
            // A lone 0 means no list follows.
            if (itemgroups == null) writeInt(0)
            else {
                writeInt(1)
                writeTypedList(itemgroups)
            }
        }
}
