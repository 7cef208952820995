package com.sollario.configlib.model

import android.os.Parcel
import android.os.Parcelable

/** The app config's tracking systems, a JSON list (minimum for the live SDK's config to compile). */
class TrackingSystemConfigs : ArrayList<TrackingSystemConfig>(), Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(this)
    }

    companion object CREATOR : Parcelable.Creator<TrackingSystemConfigs> {
        override fun createFromParcel(source: Parcel): TrackingSystemConfigs =
            TrackingSystemConfigs().apply {
                @Suppress("DEPRECATION")
                source.readList(this, TrackingSystemConfig::class.java.classLoader)
            }

        override fun newArray(size: Int): Array<TrackingSystemConfigs?> = arrayOfNulls(size)
    }
}
