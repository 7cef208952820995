/*
 * Wraps the content language code as a plain string; nothing here checks its format.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The content language. Parcelled through [ConfigParcel].
 */
data class Language(
    val code: String? = null
) : Parcelable {

    /**
     * Rebuilds the code from the parcelled JSON.
     */
    companion object CREATOR : ConfigParcel.Creator<Language>(Language::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
