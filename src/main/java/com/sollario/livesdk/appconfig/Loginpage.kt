/*
 * Holds the login page's texts, hints and links, its subscribe and forgot-password settings, two
 * display flags and the receipt postback service setting. That nested setting is written inside
 * this page's JSON string and read back with it, not parcelled on its own.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

/**
 * The login page texts and links. Parcelled through [ConfigParcel].
 */
data class Loginpage(
    val title: String? = null,
    val description: String? = null,
    val footertext: String? = null,
    val forgotpassword: String? = null,
    val forgotpasswordurl: String? = null,
    val onlyshowrestoresubs: Boolean? = null,
    val passhint: String? = null,
    val userhint: String? = null,
    val subscribebutton: String? = null,
    val subscribeurl: String? = null,
    val hidesubscriptions: Boolean? = null,
    val deleteaccountbutton: String? = null,
    val receiptpostbackserviceconfig: ReceiptPostbackServiceConfig? = null
) : Parcelable {

    /**
     * Named CREATOR so Android can find it when reading the parcel back.
     */
    companion object CREATOR : ConfigParcel.Creator<Loginpage>(Loginpage::class.java)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = ConfigParcel.write(dest, this)
}
