/*
 * Describes one form field: its label, whether it is required, a regex and named validation rules
 * kept as strings, plus its error text and return value. Nothing here applies the rules.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * One field of the registration form. Parcelled through [ConfigParcel].
 */
data class DataCaptureFormItem(
    val label: String? = null,
    val isRequired: Boolean? = null,
    val regex: String? = null,
    val validationRules: Map<String, String>? = null,
    val errorMessage: String? = null,
    val returnValue: String? = null
) : Parcelable {

    companion object CREATOR : ConfigParcel.Creator<DataCaptureFormItem>(DataCaptureFormItem::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
