/*
 * Holds the registration form's heading texts and its list of fields. The fields are written
 * inside this form's JSON string, not parcelled one by one.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The registration form: heading and fields. Parcelled through [ConfigParcel].
 */
data class DataCaptureForm(
    val head: String? = null,
    val subhead: String? = null,
    val items: List<DataCaptureFormItem>? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<DataCaptureForm>(DataCaptureForm::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
